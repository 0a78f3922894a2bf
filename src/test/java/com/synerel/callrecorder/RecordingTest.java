/*
 * Checks call recording end to end. The tests send the phone's outgoing-call and phone-state
 * broadcasts, take the service intent the receiver started on off-hook, run RecordService with it,
 * and on idle check that the receiver stopped it before destroying it. Assertions then examine the
 * saved file, the database row, the recorder's state and the recording notification. The settings
 * checks rely on no service start being recorded when recording is refused.
 */
package com.synerel.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.synerel.callrecorder.database.SQLController;
import com.synerel.callrecorder.model.ContactInfo;
import com.synerel.callrecorder.service.RecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Calls reach the app as the phone's broadcasts; RecordService runs with the intent the receiver started. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTest.DeviceMediaRecorder.class)
public class RecordingTest {
    /** As on a device, stop throws unless the recorder is recording. */
    @Implements(MediaRecorder.class)
    public static class DeviceMediaRecorder extends ShadowMediaRecorder {
        /**
         * A stop on a recorder that never reached the recording state fails the test instead of
         * passing quietly.
         */
        @Implementation
        @Override
        protected void stop() {
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException();
            }
            // Delegates to the parent shadow so the recorder's state still advances.
            super.stop();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Broadcasts are delivered on the main looper, so idling it runs the receivers before the next
     * step.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void outgoing(String number) {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
    }

    /**
     * A null incomingNumber is still put as an extra, which the numberless-call test relies on.
     */
    private void state(String state, String incomingNumber) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber));
    }

    /** Answers the call and runs the service that the receiver started. */
    private ServiceController<RecordService> offHook() {
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no recording started", started);
        // create followed by startCommand with flags 0 and startId 1 runs the service as the
        // system would for a single start.
        return Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1);
    }

    /**
     * Robolectric only records the receiver's stopService, so destroy is called here to run the
     * service's onDestroy.
     */
    private void hangUp(ServiceController<RecordService> service) {
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    private Notification notification() {
        return shadowOf(notifications).getNotification(RecordService.RECORDING_NOTIFICATION_ID);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String[] savedFiles() {
        return new File(PreferencesUtils.getSavePath(app)).list();
    }

    @Test
    public void outgoingCallIsRecordedUntilThePhoneGoesIdle() {
        outgoing("+15550100");
        ServiceController<RecordService> service = offHook();

        String[] files = savedFiles();
        assertEquals(1, files.length);
        // The file name drops the leading plus, followed by a four-digit year, five two-digit
        // fields and the _out suffix.
        assertTrue(files[0], files[0].matches("15550100_\\d{4}(_\\d\\d){5}_out\\.3gpp"));
        // The row keeps the number with its plus, callType 1, today's date in dd MM yyyy and a
        // time of two digits, a colon and two digits.
        ContactInfo row = new SQLController(app).getCalls(0).get(0);
        assertEquals("+15550100", row.getPhone_number());
        assertEquals(1, row.getCallType());
        assertEquals(new SimpleDateFormat("dd MM yyyy", Locale.US).format(new Date()), row.getDate());
        assertTrue(row.getTime().matches("\\d\\d:\\d\\d"));
        assertEquals(new File(PreferencesUtils.getSavePath(app), files[0]).getAbsolutePath(), row.getRecordPath());
        assertEquals(files[0], row.getFileName());
        // While recording, the notification is ongoing and shows notification_content_recording.
        Notification recording = notification();
        assertTrue((recording.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.notification_content_recording), text(recording));

        // The service's recorder field is read by reflection to follow the MediaRecorder from
        // recording to released.
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        hangUp(service);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        // After hang-up the notification is replaced by one that cancels on tap, shows
        // stop_recording and opens MainActivity.
        Notification stopped = notification();
        assertEquals(app.getString(R.string.stop_recording), text(stopped));
        assertTrue((stopped.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(stopped.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void incomingAndNumberlessCallsAreRecordedAsIncoming() {
        // The first call has a dashed number and the second has none; both come in through
        // RINGING, so both get callType 0.
        state(TelephonyManager.EXTRA_STATE_RINGING, "555-0199");
        hangUp(offHook());
        state(TelephonyManager.EXTRA_STATE_RINGING, null);
        hangUp(offHook());

        // Rows come newest first, so index 0 is the numberless call; the known row stores 5550199
        // without dashes while its file name keeps 555-0199.
        ContactInfo unknown = new SQLController(app).getCalls(1).get(0);
        ContactInfo known = new SQLController(app).getCalls(1).get(1);
        assertEquals("5550199 0", known.getPhone_number() + " " + known.getCallType());
        assertTrue(known.getFileName(), known.getFileName().matches("555-0199_\\d{4}(_\\d\\d){5}_in\\.3gpp"));
        // Without a number, the unknown_number string is used as both the stored number and the
        // file name prefix.
        String unknownText = app.getString(R.string.unknown_number);
        assertEquals(unknownText, unknown.getPhone_number());
        assertTrue(unknown.getFileName().startsWith(unknownText + "_"));
        assertTrue(new File(unknown.getRecordPath()).exists());
    }

    @Test
    public void receiverRecordsNothingThatTheSettingsRefuse() {
        // Each block sets one preference, goes off hook and checks whether a service start was
        // recorded, then returns to idle so the next block starts a new call.
        PreferencesUtils.setAllowRecord(app, false);
        outgoing("+15550100");
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull(shadowOf(app).getNextStartedService());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);

        PreferencesUtils.setAllowRecord(app, true);
        // With outgoing recording off, an outgoing call starts nothing but an incoming one still
        // does.
        PreferencesUtils.setRecordOutCallEnable(app, false);
        outgoing("+15550100");
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull(shadowOf(app).getNextStartedService());
        state(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNotNull(shadowOf(app).getNextStartedService());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);

        PreferencesUtils.setRecordInCallEnable(app, false);
        state(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull(shadowOf(app).getNextStartedService());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);

        PreferencesUtils.setRecordInCallEnable(app, true);
        // The entry is added with spaces, and the test expects it to block +15550100 once both are
        // standardised.
        new SQLController(app).addExcludeNumber("+1 555 0100");
        state(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noNotificationWhileNotificationsAreOff() {
        // With notifications off, a file is still recorded, but no notification is posted at start
        // or at hang-up.
        PreferencesUtils.setShowNotification(app, false);
        outgoing("+15550100");
        ServiceController<RecordService> service = offHook();
        assertEquals(1, savedFiles().length);
        assertNull(notification());
        hangUp(service);
        assertNull(notification());
    }
}
