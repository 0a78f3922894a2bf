/*
 * Backs a sectioned list of call recordings with pinned headers, flattening the titled groups
 * returned by Data into one run of positions that the position, section and item lookups all walk
 * the same way. Each row shows one ContactInfo and offers play, favourite, a popup menu of
 * actions, and a long-press multi-select mode that shares the selectedItem list with the bulk
 * delete and share methods. Any change to the database or files ends in reloadData, whose task
 * rebuilds the groups and then calls notifyDataSetChanged, which in turn reports to the
 * DataChangeListener. Both the data-change and mode listeners are called without null checks, so
 * they must be registered before rows are bound or clicked.
 */
package com.synerel.callrecorder.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.foound.widget.AmazingAdapter;
import com.synerel.callrecorder.FilePlayActivity;
import com.synerel.callrecorder.R;
import com.synerel.callrecorder.asynctask.LoadImageTask;
import com.synerel.callrecorder.database.SQLController;
import com.synerel.callrecorder.model.ComplexObject;
import com.synerel.callrecorder.model.ContactInfo;
import com.synerel.callrecorder.model.Data;
import com.synerel.callrecorder.utils.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GroupContactInfoAdapter extends AmazingAdapter {
    /**
     * Called from notifyDataSetChanged after every refresh of the list, including selection
     * changes and reloads.
     */
    public static interface DataChangeListener {
        public void onDataChange();
    }

    public static interface OnBackPressListener {
        public boolean onBackPressCallback();
    }

    /**
     * Receives true when a long press enters multi-select mode and false when
     * exitDeleteMultiFileMode leaves it.
     */
    public static interface OnChangeModeListener {
        public void onChangeMode(boolean isDeleteMulti);
    }

    DataChangeListener listener;
    /**
     * Bundle key under which a row click passes the ComplexObject holding every listed item and
     * the clicked position to FilePlayActivity.
     */
    public static String PUT_EXTRACT_GROUP_CONTACT_OBJECTS = "PUT_EXTRACT_GROUP_CONTACT_OBJECTS";
    private Activity mActivity;
    private SQLController mDb;
    OnChangeModeListener modeListener;

    /**
     * Items chosen in multi-select mode; membership is tested with contains, so it depends on how
     * ContactInfo defines equality.
     */
    private ArrayList<ContactInfo> selectedItem = new ArrayList<ContactInfo>();
    private Data mData;
    /**
     * Each pair is a section title and its items, in display order; every flat position counts
     * through these lists in sequence.
     */
    private ArrayList<Pair<String, List<ContactInfo>>> allContact;
    /**
     * Rebuilt by creatSentData just before each playback launch, so it is a snapshot of the list
     * at click time.
     */
    ArrayList<ContactInfo> allCallFilePath = new ArrayList<ContactInfo>();

    public GroupContactInfoAdapter(Activity activity, int tabType) {
        this.mActivity = activity;
        mData = new Data(mActivity, tabType);
        allContact = mData.getAllData();
        mDb = new SQLController(activity);
        mTabType = tabType;
    }

    @Override
    public int getCount() {
        // Total rows is the sum of all section sizes; headers take no positions of their own.
        int res = 0;
        for (int i = 0; i < allContact.size(); i++) {
            res += allContact.get(i).second.size();
        }
        return res;
    }

    @Override
    public ContactInfo getItem(int position) {
        // c is the flat position where section i starts; with sections of sizes 3 and 2, position
        // 4 fails the first range (0 to 2), c becomes 3, and the item at index 1 of the second
        // section is returned.
        int c = 0;
        for (int i = 0; i < allContact.size(); i++) {
            if (position >= c && position < c + allContact.get(i).second.size()) {
                return allContact.get(i).second.get(position - c);
            }
            c += allContact.get(i).second.size();
        }
        // Reached only when the position is past the last item, which creatSentData relies on to
        // stop.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View view, int position,
            boolean displaySectionHeader) {
        // The header text is the title of the section that holds this position.
        if (displaySectionHeader) {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
            lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
        } else {
            view.findViewById(R.id.header).setVisibility(View.GONE);
        }
    }

    int mTabType;

    @Override
    public View getAmazingView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their previous state, so every visible property below is set again on
        // each bind.
        View res = convertView;
        if (res == null) {
            res = mActivity.getLayoutInflater().inflate(R.layout.list_call_item, null);
        }
        final TextView tvName = (TextView) res.findViewById(R.id.tv_contact_name);
        final TextView tvCreatTime = (TextView) res.findViewById(R.id.tv_create_time);
        final ImageView imageAvatatar = (ImageView) res.findViewById(R.id.image_avatar);
        final ImageView imageCallType = (ImageView) res.findViewById(R.id.image_call_type);
        final TextView tvDuration = (TextView) res.findViewById(R.id.tv_call_duration);
        final ImageView imageFavor = (ImageView) res.findViewById(R.id.image_favorite);
        final LinearLayout layoutFavor = (LinearLayout) res.findViewById(R.id.ll_favorite);
        final LinearLayout layoutMenu = (LinearLayout) res.findViewById(R.id.ll_item_menu);
        final LinearLayout layoutItem = (LinearLayout) res.findViewById(R.id.item_layout);
        final CheckBox checkbox = (CheckBox) res.findViewById(R.id.checkbox_selected);
        // The checkbox only mirrors the selection; the row click listener does the toggling.
        checkbox.setClickable(false);
        checkbox.setEnabled(false);
        final ContactInfo contact = getItem(position);

        // In multi-select mode the favourite and menu buttons are hidden but keep their space, so
        // row layout does not shift.
        if (mInDeleteMultiFileMode) {
            layoutFavor.setVisibility(View.INVISIBLE);
            layoutMenu.setVisibility(View.INVISIBLE);
            checkbox.setVisibility(View.VISIBLE);
        } else {
            layoutFavor.setVisibility(View.VISIBLE);
            layoutMenu.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.GONE);
        }
        // Selected rows get a translucent orange tint and a checked box; the rest get the plain
        // grey background.
        if (checkContainItem(contact)) {
            layoutItem.setBackgroundColor(Color.parseColor("#40fe5722"));
            checkbox.setChecked(true);

        } else {
            layoutItem.setBackgroundColor(Color.parseColor("#f0f0f0"));
            checkbox.setChecked(false);
        }
        // With no stored name, the name is looked up from the phone number in a posted runnable,
        // so the lookup runs after this bind returns.
        if (!contact.getName().equals("")) {
            tvName.setText(contact.getName());
        } else {
            tvName.post(new Runnable() {
                @Override
                public void run() {
                    tvName.setText(Utils.getContactName(mActivity, contact.getPhone_number()));
                }
            });
        }
        tvCreatTime.setText(contact.getTime());
        // The avatar is loaded by a new task on every bind, including rebinds of recycled rows.
        new LoadImageTask(mActivity, imageAvatatar, contact.getPhone_number()).execute();
        // Call type 0 shows the incoming icon; any other value shows the outgoing icon.
        imageCallType.setImageResource(contact.getCallType() == 0 ? R.drawable.ic_in_call
                : R.drawable.ic_out_call);
        imageFavor.setImageResource(contact.getImporttent() == 0 ? R.drawable.ic_favor_disable
                : R.drawable.ic_favor_enable);

        // The duration is read from the recording file in a posted runnable; if reading throws,
        // the text is left unchanged.
        tvDuration.post(new Runnable() {
            @Override
            public void run() {
                try {
                    tvDuration.setText(Utils.getDuration(contact.getRecordPath()));
                } catch (Exception ex) {
                }
            }
        });
        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode a click only toggles this item in selectedItem and updates
                // the tint and checkbox in place, without a full refresh.
                if (mInDeleteMultiFileMode) {
                    if (checkContainItem(contact)) {
                        selectedItem.remove(contact);
                        layoutItem.setBackgroundColor(Color.parseColor("#f0f0f0"));
                        checkbox.setChecked(false);
                    } else {
                        selectedItem.add(contact);
                        layoutItem.setBackgroundColor(Color.parseColor("#40fe5722"));
                        checkbox.setChecked(true);
                    }
                } else {
                    Intent intent = new Intent(mActivity, FilePlayActivity.class);
                    // The snapshot must be built before the ComplexObject is made, because the
                    // object pairs that list with this row's flat position.
                    creatSentData();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(FilePlayActivity.CONTACT_INFO_DATA, contact);
                    ComplexObject object = new ComplexObject(allCallFilePath, position);
                    bundle.putSerializable(PUT_EXTRACT_GROUP_CONTACT_OBJECTS, object);
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            }
        });
        layoutFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Importance is a 0/1 flag: flipped here, written to the database, and then the
                // whole list is reloaded so groupings reflect it.
                if (contact.getImporttent() == 1) {
                    contact.setImporttent(0);
                    imageFavor.setImageResource(R.drawable.ic_favor_disable);
                } else {
                    contact.setImporttent(1);
                    imageFavor.setImageResource(R.drawable.ic_favor_enable);
                }
                mDb.updateImprotent(contact);
                reloadData();
            }
        });
        layoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(layoutMenu, contact);
            }
        });
        res.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // A long press only acts outside multi-select mode; it turns the mode on, notifies
                // the mode listener, and preselects the pressed item before redrawing all rows.
                if(!mInDeleteMultiFileMode){
                    mInDeleteMultiFileMode = true;
                    modeListener.onChangeMode(mInDeleteMultiFileMode);
                    selectedItem.add(contact);
                    notifyDataSetChanged();
                }
                // Returning true consumes the long press so the normal click does not also fire.
                return true;
            }
        });
        return res;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView lSectionHeader = (TextView) header;
        lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
        // alpha is shifted into the top byte of the colour's RGB; the text becomes black at that
        // opacity.
        lSectionHeader.setBackgroundColor(alpha << 24 | (Color.parseColor("#e5e5e5") & 0xffffff));
        lSectionHeader.setTextColor(alpha << 24);
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped to the first or last; with no sections the target
        // becomes -1, the loop never matches, and 0 is returned.
        if (section < 0)
            section = 0;
        if (section >= allContact.size())
            section = allContact.size() - 1;
        // Returns the flat position of the first item in the section; for section sizes 3 and 2,
        // section 1 starts at 3.
        int c = 0;
        for (int i = 0; i < allContact.size(); i++) {
            if (section == i) {
                return c;
            }
            c += allContact.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Mirrors getItem's range walk but returns the section index instead of the item, and -1
        // past the end.
        int c = 0;
        for (int i = 0; i < allContact.size(); i++) {
            if (position >= c && position < c + allContact.get(i).second.size()) {
                return i;
            }
            c += allContact.get(i).second.size();
        }
        return -1;
    }

    @Override
    public String[] getSections() {
        String[] res = new String[allContact.size()];
        for (int i = 0; i < allContact.size(); i++) {
            res[i] = allContact.get(i).first;
        }
        return res;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh also reports to the data-change listener.
        super.notifyDataSetChanged();
        listener.onDataChange();
    }

    public void reloadData() {
        // Each call starts its own task with the tab type given at construction.
        LoadDataTask task = new LoadDataTask(mTabType);
        task.execute();
    }

    private void showPopupMenu(View v, final ContactInfo contact) {
        PopupMenu popup = new PopupMenu(mActivity, v);
        popup.getMenuInflater().inflate(R.menu.menu_list_item, popup.getMenu());
        // Whether the number is currently excluded is decided once, when the menu opens, and that
        // same value tells ignore which way to toggle.
        final boolean isExludeNumber = Utils.isExcludeNumber(contact.getPhone_number(),
                mDb.getExcludeNumberArr());
        if (isExludeNumber) {
            // The fifth menu item is the exclude toggle; its title shows the action that will be
            // taken.
            popup.getMenu().getItem(4).setTitle(mActivity.getString(R.string.included_list));
        } else {
            popup.getMenu().getItem(4).setTitle(mActivity.getString(R.string.options_exclude));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                switch (itemId) {
                    case R.id.menu_del:
                        delete(contact);
                        break;
                    case R.id.menu_share:
                        share(contact);
                        break;
                    case R.id.menu_detail:
                        detail(contact);
                        break;
                    case R.id.menu_call:
                        call(contact);
                        break;
                    case R.id.menu_ignore:
                        ignore(contact, isExludeNumber);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        setForceShowIcon(popup);
        popup.show();
    }

    /**
     * Asks for confirmation first; on OK the database row is removed, the list reloaded, and then
     * the recording file deleted.
     */
    private void delete(final ContactInfo contact) {
        AlertDialog.Builder confirmDelDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                mActivity, R.style.KDialogLight));
        confirmDelDialog.setTitle(mActivity.getString(R.string.delete_record_title));
        confirmDelDialog.setMessage(mActivity.getString(R.string.delete_record_content));
        confirmDelDialog.setPositiveButton(mActivity.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mDb.deleteDataContact(contact);
                        reloadData();
                        Utils.deleteFile(contact.getRecordPath());
                        dialog.dismiss();
                    }
                });
        confirmDelDialog.setNegativeButton(mActivity.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        confirmDelDialog.create().show();
    }

    private void share(ContactInfo contact) {
        share(contact.getRecordPath());
    }

    /**
     * Opens the system contact screen for the ID found from the phone number; any exception, such
     * as a failed lookup, is swallowed and nothing opens.
     */
    private void detail(ContactInfo contact) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                    String.valueOf(Utils.getContactIDFromNumber(mActivity, contact.getPhone_number())));
            intent.setData(uri);
            // Started for a result with request code 105, so the activity's result handler sees
            // that code.
            mActivity.startActivityForResult(intent, 105);
        } catch (Exception ex) {

        }
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer, which needs the call
     * permission at runtime.
     */
    private void call(ContactInfo contact) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + contact.getPhone_number()));
        mActivity.startActivity(intent);
    }

    /**
     * Toggles the number between the excluded and included lists, then reloads so the change
     * shows.
     */
    private void ignore(final ContactInfo contact, boolean isExcludeNumber) {
        if (isExcludeNumber) {
            mDb.removeExcludeNumber(contact.getPhone_number());
        } else {
            mDb.addExcludeNumber(contact.getPhone_number());
        }
        reloadData();
    }

    private void share(String filePath) {
        try {
            if (filePath != null && new File(filePath) != null) {
                try {
                    // The recipient list holds a single empty address, so the user picks or types
                    // one in the target app.
                    String to = "";
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[] {
                        to
                    });
                    email.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                    email.setType("audio/mpeg");
                    mActivity.startActivity(Intent.createChooser(email, "Share file "));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnDataChangeListener(DataChangeListener _listener) {
        this.listener = _listener;
    }

    // Uses reflection on the popup's internal helper so that menu icons are shown.
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Only the field named mPopup is used; its object's setForceShowIcon(true) is
                // found and invoked by name.
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass()
                            .getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon",
                            boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public OnBackPressListener onBackPressListener;

    public void setOnBackPressListener(OnBackPressListener lis) {
        this.onBackPressListener = lis;
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it covers the whole reload.
         */
        ProgressDialog pDialog;
        int tabType;

        LoadDataTask(int tabType) {
            this.tabType = tabType;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The reload and the swap of allContact are posted to the UI thread, so list data is
            // replaced on the same thread that reads it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mData.loadData(tabType);
                    // A fresh SQLController replaces the adapter's one on every reload.
                    mDb = new SQLController(mActivity);
                    allContact = mData.getAllData();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss();
            // Redraws rows from the new allContact and so also fires the data-change listener.
            notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mActivity);
            pDialog.setMessage(mActivity.getString(R.string.loading));
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    public void setOnChangeModeListener(OnChangeModeListener listener) {
        modeListener = listener;
    }

    private boolean checkContainItem(ContactInfo contact) {
        return selectedItem.contains(contact);
    }

    private boolean mInDeleteMultiFileMode;

    /**
     * Clears the selection, reports the mode change, and redraws so checkboxes hide and the row
     * buttons return.
     */
    public void exitDeleteMultiFileMode() {
        mInDeleteMultiFileMode = false;
        selectedItem.clear();
        modeListener.onChangeMode(false);
        notifyDataSetChanged();
    }

    public boolean isInDeleteMultiFileMode() {
        return mInDeleteMultiFileMode;
    }

    public void deleteMultiFile() {
        // An empty selection shows a toast instead of the confirmation dialog.
        if (selectedItem.size() > 0) {
            showDialogDeleteMultiFile();
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.emty_to_delete),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void showDialogDeleteMultiFile() {
        // Runs before the dialog is built, so selections whose recording file no longer exists are
        // dropped and will not be deleted again.
        emptyRemovedItem();
        AlertDialog.Builder confirmDelDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                mActivity, R.style.KDialogLight));
        confirmDelDialog.setTitle(mActivity.getString(R.string.delete_record_title));
        confirmDelDialog.setMessage(mActivity.getString(R.string.delete_mutile_files_ask));
        confirmDelDialog.setPositiveButton(mActivity.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Each deleteWithoutConfirm starts its own reload task, so deleting n
                        // items starts n reloads, all before the mode is left.
                        for (int i = 0; i < selectedItem.size(); i++) {
                            deleteWithoutConfirm(selectedItem.get(i));
                        }
                        // Leaving the mode also clears the selection list that was just deleted
                        // from.
                        exitDeleteMultiFileMode();
                        dialog.dismiss();
                    }
                });
        confirmDelDialog.setNegativeButton(mActivity.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        confirmDelDialog.create().show();
    }

    public void deleteWithoutConfirm(final ContactInfo contact) {
        // Same steps as the confirmed single delete: database row, list reload, then the file on
        // disk.
        mDb.deleteDataContact(contact);
        reloadData();
        Utils.deleteFile(contact.getRecordPath());
    }

    public void shareMultiFile() {
        if (selectedItem.size() > 0) {
            Intent intent = new Intent();
            // All selected recordings go out in one ACTION_SEND_MULTIPLE intent as file URIs, with
            // a wildcard type since targets vary.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    mActivity.getString(R.string.abc_shareactionprovider_share_with));
            intent.setType("*/*");
            ArrayList<Uri> files = new ArrayList<Uri>();
            for (ContactInfo ci : selectedItem) {
                File file = new File(ci.getRecordPath());
                Uri uri = Uri.fromFile(file);
                files.add(uri);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.emty_to_share),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void setSelectAll() {
        // Selects by flat position across every section, so every listed item ends up selected
        // once.
        selectedItem.clear();
        for (int i = 0; i < getCount(); i++) {
            selectedItem.add(getItem(i));
        }
        notifyDataSetChanged();
    }

    public void clearSelected() {
        selectedItem.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        // Uses at-least rather than equality, so a selection holding items that are no longer
        // listed still counts as complete.
        return selectedItem.size() >= getCount();
    }

    private void emptyRemovedItem() {
        ArrayList<ContactInfo> result = new ArrayList<ContactInfo>();
        for (ContactInfo ci : selectedItem) {
            // Keeps only items whose recording path exists on disk; the rest are left out of the
            // new list that replaces selectedItem.
            if (new File(ci.getRecordPath()).exists()) {
                result.add(ci);
            }
        }
        selectedItem = result;
    }

    private void creatSentData() {
        Log.d("getCout", "" + getCount());
        allCallFilePath.clear();
        // The loop runs one past the last position, where getItem returns null and is skipped, so
        // the snapshot holds every item in flat order and its indexes match row positions.
        for (int i = 0; i <= getCount(); i++) {
            if (getItem(i) != null) {
                allCallFilePath.add(getItem(i));
            }
        }
    }

    /**
     * Groups one row's child views under fields named like the lookups in getAmazingView.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvCreatTime;
        ImageView imageAvatatar;
        ImageView imageCallType;
        TextView tvDuration;
        ImageView imageFavor;
        LinearLayout layoutFavor;
        LinearLayout layoutMenu;
    }
}
