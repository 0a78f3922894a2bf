/*
 * Drives SettingActivity and the screens it opens. Each switch row must write its preference and
 * be read back on a reopen, and the file type and audio source dialogs must save the checked
 * radio. The rows and menu start the ignore list, about, store and share intents, and the passcode
 * flow covers create, unlock at MainActivity start, change and turn off. Screens started by a
 * click are rebuilt from the intent the click started, and passcode steps are driven by typing
 * into the PIN field and pressing OK.
 */
package com.synerel.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synerel.callrecorder.database.SQLController;
import com.synerel.callrecorder.service.RecordService;
import com.synerel.callrecorder.utils.NotificationRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the activity that the last click started, as the system would. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Presses the positive button of the last dialog, then idles the main looper so the list it
     * changes has refreshed.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call is one step of the passcode flow, e.g. create takes the PIN twice and change takes
     * the old PIN and then the new one twice.
     */
    private static void enter(Activity passcode, String pin) {
        ((EditText) passcode.findViewById(R.id.password_view)).setText(pin);
        passcode.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void switchesWriteTheirSettingsAndSurviveAReopen() {
        // Runs before the screen opens, so the later null check expects turning off notifications
        // to leave no recording notification.
        NotificationRecorder.updateNotification(app, true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Turning allow record off hides the in-call and out-call rows, and turning it back on
        // shows them again.
        settings.findViewById(R.id.layout_allow_record).performClick();
        assertFalse(PreferencesUtils.getAllowRecord(app));
        assertEquals(View.GONE, settings.findViewById(R.id.layout_record_in_call).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_record_out_call).getVisibility());
        settings.findViewById(R.id.layout_allow_record).performClick();
        assertTrue(PreferencesUtils.getAllowRecord(app));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_record_in_call).getVisibility());

        // The test expects one click on each of the three rows to leave all three preferences off.
        settings.findViewById(R.id.layout_record_in_call).performClick();
        settings.findViewById(R.id.layout_record_out_call).performClick();
        settings.findViewById(R.id.layout_show_notification).performClick();
        assertFalse(PreferencesUtils.getRecordInCallEnable(app) || PreferencesUtils.getRecordOutCallEnable(app)
                || PreferencesUtils.getShowNotification(app));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(RecordService.RECORDING_NOTIFICATION_ID));

        // A new instance must read the stored values back into its switches.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(checked(reopened, R.id.toggle_allow_record));
        assertFalse(checked(reopened, R.id.toggle_record_in_call) || checked(reopened, R.id.toggle_record_out_call)
                || checked(reopened, R.id.toggle_show_notification));
    }

    /**
     * Opens the dialog from its row and checks one radio; the test expects checking alone to save
     * the choice and close the dialog.
     */
    private static void choose(SettingActivity settings, int row, int group, int radio) {
        settings.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(group)).check(radio);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fileTypeAndAudioSourceDialogsSaveTheChoiceAndShowIt() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(".3gpp VOICE CALL", text(settings, R.id.tv_current_audio_extension) + " "
                + text(settings, R.id.tv_current_audio_source));
        // Radios map to stored file types: mpg 2, amr 3, mp3 4, ogg 5 and 3gp 1, with 3gp last so
        // the default .3gpp is back in place at the end.
        int[] radios = { R.id.rad_mpg, R.id.rad_amr, R.id.rad_mp3, R.id.rad_ogg, R.id.rad_3gp };
        int[] types = { 2, 3, 4, 5, 1 };
        String[] labels = { ".mpg", ".amr", ".mp3", ".ogg", ".3gpp" };
        for (int i = 0; i < radios.length; i++) {
            choose(settings, R.id.layout_audio_extension, R.id.rad_group_file_type, radios[i]);
            assertEquals(types[i], PreferencesUtils.getFileExtension(app));
            assertEquals(labels[i], text(settings, R.id.tv_current_audio_extension));
        }
        // Audio source MIC is stored as 0 and VOICE CALL as 1, the value shown before any change.
        choose(settings, R.id.layout_audio_source, R.id.rad_group_audio_source, R.id.rad_mic);
        assertEquals(0, PreferencesUtils.getAudioSource(app));
        assertEquals("MIC", text(settings, R.id.tv_current_audio_source));
        choose(settings, R.id.layout_audio_source, R.id.rad_group_audio_source, R.id.rad_voice_call);
        assertEquals(1, PreferencesUtils.getAudioSource(app));
        assertEquals("VOICE CALL", text(settings, R.id.tv_current_audio_source));
    }

    @Test
    public void rowsAndMenuOpenTheirScreensAndActions() {
        SQLController db = new SQLController(app);
        db.addExcludeNumber("5550101");
        db.addExcludeNumber("5550102");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Clicking the first item and confirming removes 5550101; a second click removes the
        // number left, after which the empty hint shows.
        settings.findViewById(R.id.ll_ignore_list).performClick();
        IgnoreCallActivity ignore = follow(settings, IgnoreCallActivity.class);
        ListView numbers = (ListView) ignore.findViewById(R.id.list_ignore);
        assertEquals(2, numbers.getCount());
        shadowOf(numbers).performItemClick(0);
        confirm();
        assertEquals(Arrays.asList("5550102"), db.getExcludeNumberArr());
        shadowOf(numbers).performItemClick(0);
        confirm();
        assertEquals(0, numbers.getCount());
        assertEquals(View.VISIBLE, ignore.findViewById(R.id.tv_hint).getVisibility());

        settings.findViewById(R.id.layout_about).performClick();
        AboutActivity about = follow(settings, AboutActivity.class);
        assertEquals("Call Recorder Version 1.0", text(about, R.id.tv_app_name) + " " + text(about, R.id.version));

        settings.findViewById(R.id.layout_rate_me).performClick();
        // Rate opens the store details page for the package, and share wraps text ending in the
        // same details link in a chooser.
        assertEquals("market://details?id=com.synerel.callrecorder",
                shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.layout_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.synerel.callrecorder"));
        // More apps is a menu item and opens a store search with ACTION_VIEW; home finishes the
        // settings screen.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.more_apps));
        Intent more = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("market://search"));

        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void passcodeIsCreatedAskedForAtStartChangedAndTurnedOff() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        settings.findViewById(R.id.ll_password_enable).performClick();
        EditPassCodeActivity create = follow(settings, EditPassCodeActivity.class);
        // Creating takes the same PIN twice; the screen then finishes with the passcode enabled.
        enter(create, "1234");
        enter(create, "1234");
        assertTrue(create.isFinishing() && PreferencesUtils.getPassEnable(app));
        // The test expects the change-password row to show after a pause and resume.
        controller.pause().resume();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_change_password).getVisibility());

        // With a passcode on, MainActivity sets no list adapter and asks for the PIN with
        // startActivityForResult; the unlock screen's RESULT_OK is fed back by hand to load the
        // list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(((ListView) main.findViewById(R.id.listview_call)).getAdapter());
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        EditPassCodeActivity unlock = Robolectric.buildActivity(EditPassCodeActivity.class, ask.intent).setup().get();
        enter(unlock, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertNotNull(((ListView) main.findViewById(R.id.listview_call)).getAdapter());
        // A second MainActivity that gets RESULT_CANCELED for its request finishes.
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        settings.findViewById(R.id.layout_change_password).performClick();
        EditPassCodeActivity change = follow(settings, EditPassCodeActivity.class);
        // Change takes the current PIN, then the new one twice.
        enter(change, "1234");
        enter(change, "5678");
        enter(change, "5678");
        assertEquals("5678", PreferencesUtils.getPassCode(app));

        // Clicking the enable row again asks for the current PIN, and entering it turns the
        // passcode off.
        settings.findViewById(R.id.ll_password_enable).performClick();
        enter(follow(settings, EditPassCodeActivity.class), "5678");
        assertFalse(PreferencesUtils.getPassEnable(app));
    }

    private static EditPassCodeActivity passcode(String action) {
        // Opens the passcode screen directly with its action extra, one of the action strings used
        // below.
        return Robolectric.buildActivity(EditPassCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditPassCodeActivity.class).putExtra("action", action))
                .setup().get();
    }

    @Test
    public void passcodeScreenRefusesWrongShortAndMismatchedPins() {
        PreferencesUtils.setPassCode(app, "1234");
        PreferencesUtils.setPassEnable(app, true);
        EditPassCodeActivity destroy = passcode("passcode_action_destroy");
        // A wrong PIN in destroy mode shows wrong_passcode and keeps both the screen and the
        // passcode.
        enter(destroy, "9999");
        assertEquals(app.getString(R.string.wrong_passcode), ShadowToast.getTextOfLatestToast());
        assertFalse(destroy.isFinishing());
        assertTrue(PreferencesUtils.getPassEnable(app));

        EditPassCodeActivity unlock = passcode("passcode_action_unlock");
        // A wrong PIN in unlock mode sets RESULT_CANCELED.
        enter(unlock, "0000");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unlock).getResultCode());

        EditPassCodeActivity change = passcode("passcode_action_change");
        enter(change, "1234");
        // Trace: 1234 passes the old-PIN step, 12 is refused as too short, 5678 is taken as the
        // new PIN, and 5679 fails to match it, which resets the hint to enter_a_passcode and
        // leaves 1234 stored.
        enter(change, "12");
        assertEquals(app.getString(R.string.minimum_pin_length), ShadowToast.getTextOfLatestToast());
        enter(change, "5678");
        enter(change, "5679");
        assertEquals(app.getString(R.string.pin_doesnt_match), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.enter_a_passcode), text(change, R.id.tv_hint));
        assertFalse(change.isFinishing());
        assertEquals("1234", PreferencesUtils.getPassCode(app));
    }
}
