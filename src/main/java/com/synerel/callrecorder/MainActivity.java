/*
 * Builds four action-bar tabs. Selecting one stores its position as tabType and builds a
 * GroupContactInfoAdapter for that tab. While a passcode is enabled, nothing is shown until
 * EditPassCodeActivity returns RESULT_OK; any other result closes the app. The adapter reports
 * data and selection-mode changes, and each triggers invalidateOptionsMenu. onPrepareOptionsMenu
 * then swaps between the settings item and the multi-select items (select all, delete, share).
 * Back leaves multi-select before leaving the screen.
 */
package com.synerel.callrecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.foound.widget.AmazingListView;
import com.synerel.callrecorder.adapter.GroupContactInfoAdapter;

/**
 * The launcher: the recordings grouped by date under four tabs (all, incoming, outgoing,
 * important), behind the passcode when one is set.
 */
public class MainActivity extends Activity implements ActionBar.TabListener {
    /**
     * Request code that ties the passcode screen's result back to onActivityResult.
     */
    private static final int REQUEST_UNLOCK = 1;

    private AmazingListView listView;
    private GroupContactInfoAdapter adapter;
    private int tabType;
    /**
     * While true, showRecordings does nothing. Tab selections still update tabType, so the tab
     * picked before unlocking is the one shown afterwards.
     */
    private boolean locked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listView = (AmazingListView) findViewById(R.id.listview_call);
        listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.item_composer_header, listView, false));

        // Recordings stay hidden until the passcode screen answers.
        locked = PreferencesUtils.getPassEnable(this);
        if (locked) {
            Intent i = new Intent(this, EditPassCodeActivity.class);
            i.putExtra("action", "passcode_action_unlock");
            startActivityForResult(i, REQUEST_UNLOCK);
        }

        // The tab order must match the tab types used by SQLController.getCalls: 0 all, 1
        // incoming, 2 outgoing, 3 important. Each tab's position is passed on as tabType.
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        int[] titles = { R.string.pager_title_all, R.string.pager_title_in, R.string.pager_title_out,
                R.string.pager_title_important };
        for (int title : titles) {
            actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
        }
    }

    /**
     * Backing out of the passcode screen gives a result other than RESULT_OK, so the activity
     * finishes without ever showing recordings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_UNLOCK) {
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }
            locked = false;
            showRecordings();
        }
    }

    private void showRecordings() {
        if (locked) {
            return;
        }
        // A fresh adapter is built for each tab switch, so any multi-select state from the
        // previous tab is dropped along with it.
        adapter = new GroupContactInfoAdapter(this, tabType);
        adapter.setOnDataChangeListener(new GroupContactInfoAdapter.DataChangeListener() {
            @Override
            public void onDataChange() {
                invalidateOptionsMenu();
            }
        });
        adapter.setOnChangeModeListener(new GroupContactInfoAdapter.OnChangeModeListener() {
            @Override
            public void onChangeMode(boolean isDeleteMulti) {
                invalidateOptionsMenu();
            }
        });
        listView.setAdapter(adapter);
        invalidateOptionsMenu();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A call may have been recorded, or a recording deleted or starred in the player.
        if (adapter != null) {
            // adapter is null until a tab has been shown while unlocked, so there is nothing to
            // reload before that.
            adapter.reloadData();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The position index doubles as the tab type (0 to 3) passed to the adapter.
        tabType = tab.getPosition();
        showRecordings();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Runs after each invalidateOptionsMenu. The select-all title switches to the clear string
     * when everything is selected, matching the toggle in onOptionsItemSelected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean multi = adapter != null && adapter.isInDeleteMultiFileMode();
        menu.findItem(R.id.action_settings).setVisible(!multi);
        menu.findItem(R.id.select_all).setVisible(multi)
                .setTitle(multi && adapter.isSelectAll() ? R.string.abc_searchview_description_clear
                        : R.string.menu_SelectAll);
        menu.findItem(R.id.delete).setVisible(multi);
        menu.findItem(R.id.share).setVisible(multi);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.select_all) {
            // The adapter is non-null here because select_all, delete and share are visible only
            // while the adapter is in multi-select mode.
            if (adapter.isSelectAll()) {
                adapter.clearSelected();
            } else {
                adapter.setSelectAll();
            }
        } else if (id == R.id.delete) {
            adapter.deleteMultiFile();
        } else if (id == R.id.share) {
            adapter.shareMultiFile();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In multi-select mode, back only leaves that mode; a second back then closes the screen.
        if (adapter != null && adapter.isInDeleteMultiFileMode()) {
            adapter.exitDeleteMultiFileMode();
        } else {
            super.onBackPressed();
        }
    }
}
