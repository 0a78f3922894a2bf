package com.synerel.callrecorder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.synerel.callrecorder.AlertActivity;
import com.synerel.callrecorder.PreferencesUtils;
import com.synerel.callrecorder.R;
import com.synerel.callrecorder.database.SQLController;
import com.synerel.callrecorder.model.ContactInfo;
import com.synerel.callrecorder.utils.NotificationRecorder;
import com.synerel.callrecorder.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records one call per start command into a file named after the number, time and direction, and
 * adds a matching row to the call database.
 */
public class RecordService extends Service implements MediaRecorder.OnInfoListener,
        MediaRecorder.OnErrorListener {

    public static final int RECORDING_NOTIFICATION_ID = 234364;
    private MediaRecorder recorder = null;
    private File recording = null;
    private Context context;

    /**
     * Returns null if the save directory can't be written or the file can't be created. The
     * database row is added only after the file has been created.
     */
    private File makeOutputFile(SharedPreferences prefs, String prefix, boolean in) {
        File dir = new File(PreferencesUtils.getSavePath(context));

        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                return null;
            }
        } else {
            if (!dir.canWrite()) {
                return null;
            }
        }
        SQLController db = new SQLController(getApplicationContext());
        ContactInfo lc = new ContactInfo();
        lc.setName(Utils.getContactName(context, prefix));
        lc.setPhoneNumber(Utils.standardlizeString(prefix));
        // Incoming calls are stored as 0 and outgoing calls as 1.
        lc.setCallType(in ? 0 : 1);
        lc.setPhoneState(1);

        // Locale.US keeps the digits ASCII whatever the device locale is. Each part calls new
        // Date() separately.
        SimpleDateFormat sdf_ = new SimpleDateFormat("dd MM yyyy",
                Locale.US);

        String strDate_ = sdf_.format(new Date());

        String currentDateandTime = new SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());

        lc.setDate(strDate_);

        String strHours = new SimpleDateFormat("HH:mm", Locale.US)
                .format(new Date());
        lc.setTime(strHours);

        lc.setTimeInMilis(System.currentTimeMillis());

        String format = "";
        File unique = null;
        String p;
        int audioformat = PreferencesUtils.getFileExtension(context);
        try {
            switch (audioformat) {
                case 1: format = ".3gpp"; break;
                case 2: format = ".mpg"; break;
                case 3: format = ".amr"; break;
                default: format = ""; break;
            }
            // This yields "<savePath><number>_yyyy_MM_dd_HH_mm_ss_in.3gpp". There is no separator
            // here, so the save path must end with one for the file to land inside the directory.
            p = (PreferencesUtils.getSavePath(context) + prefix + "_" + currentDateandTime + (in ? "_in" : "_out") + format);
            String newp = "";
            // drop the first '+' from the path
            if (p.contains("+")) {
                // Only the first '+' is removed, and only from the file name. The stored phone
                // number keeps the form given by standardlizeString.
                int tmpIndex = p.indexOf("+");
                newp = p.substring(0, tmpIndex)
                        + p.substring(tmpIndex +1);
            }
            else
                newp = p;
            Log.d("path", newp);
            unique = new File(newp);
            unique.createNewFile();
            lc.setRecordPath(unique.getAbsolutePath());
            lc.setFileName(unique.getName());
            db.addCall(lc);
        } catch (Exception e) {
            unique = null;
        }
        return (unique);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        recorder = new MediaRecorder();
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        final Context c = getApplicationContext();
        int audioformat = PreferencesUtils.getFileExtension(context);
        int audioSource = PreferencesUtils.getAudioSource(c);

        String number_phone;
        boolean call_type;

        // The intent must carry extras, or this throws before any file is made.
        number_phone = intent.getExtras().getString("number_phone");
        call_type = intent.getExtras().getBoolean("call_type");

        // A missing or empty number falls back to the localised placeholder. The placeholder then
        // becomes both the file name prefix and the contact lookup key.
        if (number_phone == null || number_phone.isEmpty()) {
            number_phone = getString(R.string.unknown_number);
        }

        recording = makeOutputFile(prefs, number_phone, call_type);

        if (recording == null) {
            recorder.release();
            recorder = null;
        } else {
            // Source value 1 selects VOICE_CALL and any other value selects the microphone. The
            // same extension preference is passed as the output format, so it also picks the file
            // extension in makeOutputFile.
            recorder.setAudioSource(audioSource == 1 ? MediaRecorder.AudioSource.VOICE_CALL : MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(audioformat);
            try {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.setOutputFile(recording.getAbsolutePath());
            recorder.setOnInfoListener(this);
            recorder.setOnErrorListener(this);


            try {
                recorder.prepare();
            } catch (IOException e) {
                recorder.release();
                recorder = null;
                return START_NOT_STICKY;
            }

            // If start fails, the recorder is reset and retried with the microphone. Reset clears
            // all configuration, so source, format, encoder, file and listeners must be set again
            // in this order.
            try {
                recorder.start();
            } catch (Exception e) {
                // retry with the microphone as source
                recorder.reset();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(audioformat);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(recording.getAbsolutePath());
                recorder.setOnInfoListener(this);
                recorder.setOnErrorListener(this);


                try {
                    recorder.prepare();
                } catch (IOException ex) {
                    recorder.release();
                    recorder = null;
                    return START_NOT_STICKY;
                }

                try {
                    recorder.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // If the microphone also fails, the empty file is deleted after two seconds
                    // and an alert is shown. The database row is kept.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent i = new Intent(RecordService.this, AlertActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                recording.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startActivity(i);
                        }
                    }, 2000);

                    // Nothing is recorded, so the recorder is released and no recording
                    // notification is shown.
                    recorder.release();
                    recorder = null;
                    return START_NOT_STICKY;
                }

                if(PreferencesUtils.getShowNotification(context)) {
                    NotificationRecorder.updateNotification(context, true);
                } else {
                    NotificationRecorder.removeNotification(context, true);
                }
            }
            if(PreferencesUtils.getShowNotification(context))
                NotificationRecorder.updateNotification(context, true);
        }

        // The service is not restarted after being killed, so onStartCommand never receives a null
        // intent from a restart.
        return START_NOT_STICKY;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return (false);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        mr.release();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The recorder is null when no file was created or it never started. stop throws when
        // no audio was received, so the exception is caught and the recorder released anyway.
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.reset();
            } catch(RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
        }
        // When notifications are enabled, the ongoing notification is replaced by the dismissible
        // "stopped" one.
        if(PreferencesUtils.getShowNotification(context))
            NotificationRecorder.updateNotification(context, false);
    }

}
