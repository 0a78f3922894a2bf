/*
 * Drives MainActivity and FilePlayActivity through Robolectric, with three recordings added before
 * each test: Alice (callType 0, 01 12 2026, 10:00), Bob (callType 1, same date, 11:00) and Carol
 * (callType 1, 02 12 2026, 09:00, importtent 1), so the list reads Carol, Bob, Alice. Helpers read
 * the list by building each row from the adapter and follow a row click into the player by
 * replaying the started intent. They also press dialog and menu actions directly, then idle the
 * main looper so posted reloads finish before the next assertion.
 */
package com.synerel.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synerel.callrecorder.adapter.GroupContactInfoAdapter;
import com.synerel.callrecorder.database.SQLController;
import com.synerel.callrecorder.model.ContactInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContactInfo alice, bob, carol;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The list reloads through AsyncTask; run its background part in line, its result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        alice = Calls.add(app, "Alice", "5550101", 0, "01 12 2026", 110, 0);
        bob = Calls.add(app, "Bob", "5550102", 1, "01 12 2026", 111, 0);
        carol = Calls.add(app, "Carol", "5550103", 1, "02 12 2026", 209, 1);
        // setup() takes the activity through create, start and resume, so the list has loaded
        // before a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper clock and runs every post due within that span, which the player checks
     * need for the elapsed time to move.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private GroupContactInfoAdapter adapter() {
        return (GroupContactInfoAdapter) ((ListView) activity.findViewById(R.id.listview_call)).getAdapter();
    }

    /**
     * A null convertView makes the adapter inflate a new row on each call, so each check sees the
     * adapter's current state.
     */
    private View row(int position) {
        return adapter().getView(position, null, (ListView) activity.findViewById(R.id.listview_call));
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter().getCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.tv_contact_name)).getText().toString());
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row, then builds the player from the intent MainActivity started, as the system
     * would.
     */
    private FilePlayActivity openPlayer(int position) {
        row(position).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(FilePlayActivity.class, intent).setup().get();
    }

    /**
     * Presses the positive button of the most recent dialog, then idles so any reload it posts has
     * run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Returns the drawable resource id the ImageView was given, so icons are compared by id.
     */
    private static int imageOf(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsRecordingsUnderTheirDatesNewestFirstAndEachTabItsCalls() {
        // Row 1 is the first of its date, so it shows a header; row 2 (Alice) shares Bob's date,
        // so its header is hidden. Alice's callType 0 shows the incoming icon and Carol's
        // importtent 1 shows the filled favourite icon.
        View first = row(0), second = row(1), third = row(2);
        assertEquals("02 12 2026 Carol", text(first, R.id.header) + " " + text(first, R.id.tv_contact_name));
        assertEquals("01 12 2026 Bob", text(second, R.id.header) + " " + text(second, R.id.tv_contact_name));
        assertEquals(View.GONE, third.findViewById(R.id.header).getVisibility());
        assertEquals(R.drawable.ic_in_call, imageOf(third, R.id.image_call_type));
        assertEquals(R.drawable.ic_favor_enable, imageOf(first, R.id.image_favorite));

        // Tabs filter as in Data: tab 1 keeps Alice, the only callType 0 row; tab 2 keeps the
        // callType 1 rows; tab 3 keeps Carol; tab 0 restores all rows.
        ActionBar bar = activity.getActionBar();
        bar.selectTab(bar.getTabAt(1));
        assertEquals(Arrays.asList("Alice"), names());
        bar.selectTab(bar.getTabAt(2));
        assertEquals(Arrays.asList("Carol", "Bob"), names());
        bar.selectTab(bar.getTabAt(3));
        assertEquals(Arrays.asList("Carol"), names());
        bar.selectTab(bar.getTabAt(0));
        assertEquals(Arrays.asList("Carol", "Bob", "Alice"), names());
    }

    @Test
    public void playerPlaysPausesSeeksSkipsAndMovesBetweenRecordings() {
        // Registers a 10000 ms duration for each recording's path so the shadow player can prepare
        // the file; it shows as 00:10.
        for (ContactInfo call : Arrays.asList(alice, bob, carol)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(call.getRecordPath())),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        // Position 1 is Bob; playback is expected to start on open, so the button already shows
        // pause.
        FilePlayActivity player = openPlayer(1);
        View screen = player.getWindow().getDecorView();
        assertEquals("Bob 5550102 00:10", text(screen, R.id.tv_name) + " " + text(screen, R.id.tv_phone) + " "
                + text(screen, R.id.duration_time));
        assertEquals(R.drawable.btn_pause_selector, imageOf(screen, R.id.btn_play_pause));
        idleFor(2100);
        assertEquals("00:02", text(screen, R.id.elapse_time));
        // Forward and rewind each move by three seconds here: 00:02 to 00:05 and back to 00:02.
        screen.findViewById(R.id.btn_forward).performClick();
        idleFor(100);
        assertEquals("00:05", text(screen, R.id.elapse_time));
        screen.findViewById(R.id.btn_rewind).performClick();
        idleFor(100);
        assertEquals("00:02", text(screen, R.id.elapse_time));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.progress_seekbar);
        seekBar.setProgress(8000);
        // The listener's onStopTrackingTouch is called by hand, as the end of a drag would call
        // it, and the test expects the seek to 8000 ms to follow.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idleFor(100);
        assertEquals("00:08", text(screen, R.id.elapse_time));

        // While paused, a second of idling leaves 00:08; after resuming, 1500 ms brings it to
        // 00:09.
        screen.findViewById(R.id.btn_play_pause).performClick();
        assertEquals(R.drawable.btn_play_selector, imageOf(screen, R.id.btn_play_pause));
        idleFor(1000);
        assertEquals("00:08", text(screen, R.id.elapse_time));
        screen.findViewById(R.id.btn_play_pause).performClick();
        idleFor(1500);
        assertEquals("00:09", text(screen, R.id.elapse_time));
        assertEquals(R.drawable.btn_pause_selector, imageOf(screen, R.id.btn_play_pause));

        // Next moves down the list to older rows: Bob to Alice; at Alice it stays and shows
        // this_is_last. Two previous steps go Alice, Bob, Carol, and one more at Carol shows
        // this_is_first.
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("Alice", text(screen, R.id.tv_name));
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(app.getString(R.string.this_is_last), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_previous).performClick();
        screen.findViewById(R.id.btn_previous).performClick();
        assertEquals("Carol", text(screen, R.id.tv_name));
        screen.findViewById(R.id.btn_previous).performClick();
        assertEquals(app.getString(R.string.this_is_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerSharesStarsAndDeletesTheRecording() {
        FilePlayActivity player = openPlayer(1);
        player.findViewById(R.id.image_upload).performClick();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + bob.getRecordPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        player.findViewById(R.id.layout_favorite).performClick();
        assertEquals(R.drawable.ic_favor_white_enable, imageOf(player.getWindow().getDecorView(), R.id.image_favor));
        // Setting the favourite in the player gives Bob importtent 1, so tab 3 lists Carol then
        // Bob, newest first.
        assertEquals(Arrays.asList(carol, bob), new SQLController(app).getCalls(3));

        player.findViewById(R.id.image_del).performClick();
        confirm();
        assertTrue(player.isFinishing());
        assertFalse(new File(bob.getRecordPath()).exists());
        // Restarting the main activity and idling lets its list reload after the player deleted
        // Bob.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(Arrays.asList("Carol", "Alice"), names());
    }

    @Test
    public void missingRecordingFileFailsToLoadInThePlayer() {
        // With Carol's file gone, opening row 0 makes the player show fail_to_load_file.
        new File(carol.getRecordPath()).delete();
        openPlayer(0);
        assertEquals(app.getString(R.string.fail_to_load_file), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the row's menu area and returns the popup that appeared.
     */
    private PopupMenu openRowMenu(int position) {
        row(position).findViewById(R.id.ll_item_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void pick(int position, int itemId) {
        PopupMenu popup = openRowMenu(position);
        // Calls the popup's item listener directly with the item found in its menu, then idles for
        // any reload.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    @Test
    public void rowStarAndMenuActionsWork() {
        SQLController db = new SQLController(app);
        // Row 2 is Alice; setting her favourite puts her in tab 3 after Carol and switches her row
        // to the filled icon.
        row(2).findViewById(R.id.ll_favorite).performClick();
        idle();
        assertEquals(Arrays.asList(carol, alice), db.getCalls(3));
        assertEquals(R.drawable.ic_favor_enable, imageOf(row(2), R.id.image_favorite));

        // Menu item 4 toggles its title: options_exclude while the number is not excluded and
        // included_list once it is; picking it again removes the number.
        assertEquals(app.getString(R.string.options_exclude), openRowMenu(2).getMenu().getItem(4).getTitle());
        pick(2, R.id.menu_ignore);
        assertEquals(Arrays.asList("5550101"), db.getExcludeNumberArr());
        assertEquals(app.getString(R.string.included_list), openRowMenu(2).getMenu().getItem(4).getTitle());
        pick(2, R.id.menu_ignore);
        assertTrue(db.getExcludeNumberArr().isEmpty());

        pick(2, R.id.menu_call);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:5550101", call.getAction() + " " + call.getData());
        pick(2, R.id.menu_detail);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The test expects -1 as the contact id segment for Alice's row.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "-1"), detail.getData());
        pick(2, R.id.menu_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + alice.getRecordPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        pick(2, R.id.menu_del);
        confirm();
        assertEquals(Arrays.asList("Carol", "Bob"), names());
        assertFalse(new File(alice.getRecordPath()).exists());
    }

    private Menu optionsMenu() {
        // A PopupMenu only supplies an empty Menu; running onCreateOptionsMenu and
        // onPrepareOptionsMenu on it yields item visibility and titles for the current mode.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private void select(int itemId) {
        // A RoboMenuItem carries only the id, which is all onOptionsItemSelected receives here.
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    @Test
    public void multiSelectSelectsSharesAndDeletesUntilBack() {
        assertFalse(optionsMenu().findItem(R.id.delete).isVisible());
        select(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A long click enters multi-select mode: delete and share show and settings hides.
        assertTrue(row(0).performLongClick());
        Menu menu = optionsMenu();
        assertTrue(menu.findItem(R.id.delete).isVisible() && menu.findItem(R.id.share).isVisible());
        assertFalse(menu.findItem(R.id.action_settings).isVisible());
        // select_all toggles: its title becomes the clear label after selecting all and returns to
        // menu_SelectAll after clearing, which leaves nothing selected for the empty delete and
        // share toasts.
        select(R.id.select_all);
        assertEquals(app.getString(R.string.abc_searchview_description_clear), optionsMenu().findItem(R.id.select_all).getTitle());
        select(R.id.select_all);
        assertEquals(app.getString(R.string.menu_SelectAll), optionsMenu().findItem(R.id.select_all).getTitle());
        select(R.id.delete);
        assertEquals(app.getString(R.string.emty_to_delete), ShadowToast.getTextOfLatestToast());
        select(R.id.share);
        assertEquals(app.getString(R.string.emty_to_share), ShadowToast.getTextOfLatestToast());

        // In multi-select a click selects instead of opening the player; rows 0 and 2 are Carol
        // and Alice, and they are sent in list order.
        row(0).performClick();
        row(2).performClick();
        select(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(Uri.fromFile(new File(carol.getRecordPath())), Uri.fromFile(new File(alice.getRecordPath()))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        select(R.id.delete);
        confirm();
        assertEquals(Arrays.asList("Bob"), names());
        assertFalse(adapter().isInDeleteMultiFileMode());

        // Back while selecting leaves the mode without finishing the activity.
        row(0).performLongClick();
        activity.onBackPressed();
        assertFalse(adapter().isInDeleteMultiFileMode());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adapterMapsPositionsAndSectionsAcrossDates() throws Exception {
        // millis 301 to 303 put three rows on a newer date, at 01:00 to 03:00, ahead of Carol, Bob
        // and Alice.
        for (int hour = 1; hour <= 3; hour++) {
            Calls.add(app, "New" + hour, "555010" + hour, 0, "03 12 2026", 300 + hour, 0);
        }
        GroupContactInfoAdapter adapter = new GroupContactInfoAdapter(activity, 0);
        assertEquals(Arrays.asList("03 12 2026", "02 12 2026", "01 12 2026"), Arrays.asList(adapter.getSections()));
        assertEquals(6, adapter.getCount());
        // Sections start at 0 (the three new rows), 3 (Carol) and 4 (Bob and Alice).
        int[] sectionStarts = { 0, 3, 4 };
        for (int section = 0; section < 3; section++) {
            assertEquals(sectionStarts[section], adapter.getPositionForSection(section));
        }
        // Out-of-range sections are clamped: -1 gives the first start and 7 the last. Position 6,
        // one past the end, maps to section -1, and getItem returns null there.
        assertEquals(0, adapter.getPositionForSection(-1));
        assertEquals(4, adapter.getPositionForSection(7));
        int[] sections = { 0, 0, 0, 1, 2, 2, -1 };
        for (int position = 0; position < sections.length; position++) {
            assertEquals(sections[position], adapter.getSectionForPosition(position));
        }
        assertEquals("Carol", adapter.getItem(3).getName());
        assertNull(adapter.getItem(6));
    }
}
