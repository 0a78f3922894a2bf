package com.synerel.callrecorder.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Contact look-ups, phone number and file helpers shared by the screens and the recorder.
 */
public class Utils {

    /** The contact's display name, or the number itself when no contact matches or contacts can't be read. */
    public static String getContactName(Context context, String number) {
        String name = lookupContact(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
        return name == null ? number : name;
    }

    /** The contact's id, or -1 when no contact matches. */
    public static long getContactIDFromNumber(Context context, String number) {
        String id = lookupContact(context, number, ContactsContract.PhoneLookup._ID);
        return id == null ? -1 : Long.parseLong(id);
    }

    private static String lookupContact(Context context, String number, String column) {
        if (number == null || number.isEmpty()) {
            return null;
        }
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor c = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
            if (c == null) {
                return null;
            }
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps digits, '+' and letters; drops spaces, dashes, dots and brackets. */
    public static String standardlizeString(String number) {
        return number == null ? "" : number.replaceAll("[\\s\\-.()\\[\\]]", "");
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** The file's size as "512 B", "1.5 KB" or "2.3 MB". */
    public static String getFileSizeByPath(String path) {
        long size = path == null ? 0 : new File(path).length();
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
    }

    /** The recording's length as mm:ss; throws when the file can't be read. */
    public static String getDuration(String path) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long seconds = Long.parseLong(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        } finally {
            retriever.release();
        }
    }

    /** The photo of the contact with this number, or null when there is none. */
    public static Bitmap getBitmapByContactNumberPlayFile(Context context, String number, boolean preferHighres) {
        long id = getContactIDFromNumber(context, number);
        if (id < 0) {
            return null;
        }
        try {
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), preferHighres);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the number matches one on the list once both are standardised. */
    public static boolean isExcludeNumber(String number, List<String> excluded) {
        String standard = standardlizeString(number);
        for (String other : excluded) {
            if (standardlizeString(other).equals(standard)) {
                return true;
            }
        }
        return false;
    }
}
