/*
 * Reads and writes every app setting as a static helper, each under its own key in the default
 * SharedPreferences. Each getter supplies a default for a key that was never written. Recording,
 * both call directions and the notification default to on, the file type to 1, the audio source to
 * 1, and the passcode to off.
 */
package com.synerel.callrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The app's settings, kept in the default SharedPreferences.
 */
public class PreferencesUtils {
    private static final String ALLOW_RECORD = "allow_record";
    private static final String RECORD_IN_CALL = "record_in_call";
    private static final String RECORD_OUT_CALL = "record_out_call";
    private static final String SHOW_NOTIFICATION = "show_notification";
    private static final String FILE_EXTENSION = "file_extension";
    private static final String AUDIO_SOURCE = "audio_source";
    private static final String PASS_ENABLE = "pass_enable";
    private static final String PASS_CODE = "pass_code";

    /**
     * Every helper goes through this, so all keys share the single default preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The recordings folder on external storage, ending with a separator. */
    public static String getSavePath(Context context) {
        // Builds the folder path and adds a trailing separator, so callers can append a file name
        // directly.
        return new File(Environment.getExternalStorageDirectory(), "CallRecorder").getAbsolutePath()
                + File.separator;
    }

    public static boolean getAllowRecord(Context context) {
        return prefs(context).getBoolean(ALLOW_RECORD, true);
    }

    public static void setAllowRecord(Context context, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background. A get
        // right after a set already sees the new value.
        prefs(context).edit().putBoolean(ALLOW_RECORD, value).apply();
    }

    public static boolean getRecordInCallEnable(Context context) {
        return prefs(context).getBoolean(RECORD_IN_CALL, true);
    }

    public static void setRecordInCallEnable(Context context, boolean value) {
        prefs(context).edit().putBoolean(RECORD_IN_CALL, value).apply();
    }

    public static boolean getRecordOutCallEnable(Context context) {
        return prefs(context).getBoolean(RECORD_OUT_CALL, true);
    }

    public static void setRecordOutCallEnable(Context context, boolean value) {
        prefs(context).edit().putBoolean(RECORD_OUT_CALL, value).apply();
    }

    public static boolean getShowNotification(Context context) {
        return prefs(context).getBoolean(SHOW_NOTIFICATION, true);
    }

    public static void setShowNotification(Context context, boolean value) {
        prefs(context).edit().putBoolean(SHOW_NOTIFICATION, value).apply();
    }

    /** 1 .3gpp, 2 .mpg, 3 .amr, 4 .mp3, 5 .ogg. */
    public static int getFileExtension(Context context) {
        // Defaults to 1, the first type listed above, when the user never picked one.
        return prefs(context).getInt(FILE_EXTENSION, 1);
    }

    public static void setFileExtension(Context context, int value) {
        prefs(context).edit().putInt(FILE_EXTENSION, value).apply();
    }

    /** 0 MIC, 1 VOICE CALL. */
    public static int getAudioSource(Context context) {
        // Defaults to 1 when no source was chosen.
        return prefs(context).getInt(AUDIO_SOURCE, 1);
    }

    public static void setAudioSource(Context context, int value) {
        prefs(context).edit().putInt(AUDIO_SOURCE, value).apply();
    }

    public static boolean getPassEnable(Context context) {
        // Off by default, so MainActivity shows recordings without asking for a PIN until one has
        // been created.
        return prefs(context).getBoolean(PASS_ENABLE, false);
    }

    public static void setPassEnable(Context context, boolean value) {
        prefs(context).edit().putBoolean(PASS_ENABLE, value).apply();
    }

    public static String getPassCode(Context context) {
        return prefs(context).getString(PASS_CODE, "");
    }

    public static void setPassCode(Context context, String value) {
        // EditPassCodeActivity writes this code and sets the enabled flag when a new PIN is
        // confirmed. On destroy it writes an empty code and clears the flag.
        prefs(context).edit().putString(PASS_CODE, value).apply();
    }
}
