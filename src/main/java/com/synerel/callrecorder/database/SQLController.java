/*
 * Stores two tables in one SQLite database: each recorded call, and the numbers excluded from
 * recording. Inserting a call writes the new row id back into the ContactInfo, and later deletes
 * and star updates find the row by that id. getCalls filters by tab type and rebuilds ContactInfo
 * objects column by column. The exclude list is read in insertion order and edited by exact
 * string.
 */
package com.synerel.callrecorder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synerel.callrecorder.model.ContactInfo;

import java.util.ArrayList;

/**
 * The recorded calls and the numbers that are never recorded, in one SQLite database.
 */
public class SQLController extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "call_recorder.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CALLS = "calls";
    private static final String TABLE_EXCLUDE = "exclude_numbers";

    public SQLController(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is AUTOINCREMENT, so a deleted call's id is never handed out again. That keeps
        // id-based equality in ContactInfo unambiguous. importtent starts at 0 (not starred).
        db.execSQL("CREATE TABLE " + TABLE_CALLS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " phone_number TEXT, call_type INTEGER, phone_state INTEGER, date TEXT, time TEXT,"
                + " time_in_milis INTEGER, record_path TEXT, file_name TEXT, importtent INTEGER DEFAULT 0)");
        // The UNIQUE constraint rejects a second row with the exact same string. Differently
        // formatted versions of one number are still stored separately.
        db.execSQL("CREATE TABLE " + TABLE_EXCLUDE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " phone_number TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long addCall(ContactInfo call) {
        ContentValues values = new ContentValues();
        values.put("name", call.getName());
        values.put("phone_number", call.getPhone_number());
        values.put("call_type", call.getCallType());
        values.put("phone_state", call.getPhoneState());
        values.put("date", call.getDate());
        values.put("time", call.getTime());
        values.put("time_in_milis", call.getTimeInMilis());
        values.put("record_path", call.getRecordPath());
        values.put("file_name", call.getFileName());
        values.put("importtent", call.getImporttent());
        // insert returns the new row id, or -1 if the insert failed. The value is stored on the
        // object either way and returned.
        long id = getWritableDatabase().insert(TABLE_CALLS, null, values);
        call.setId(id);
        return id;
    }

    public void deleteDataContact(ContactInfo call) {
        // Removes only the database row, matched by id; the recording file is not touched here.
        getWritableDatabase().delete(TABLE_CALLS, "id = ?", new String[] { String.valueOf(call.getId()) });
    }

    public void updateImprotent(ContactInfo call) {
        ContentValues values = new ContentValues();
        values.put("importtent", call.getImporttent());
        // Writes only the importtent column, so the rest of the row stays as it was.
        getWritableDatabase().update(TABLE_CALLS, values, "id = ?",
                new String[] { String.valueOf(call.getId()) });
    }

    /** Tab types: 0 all, 1 incoming, 2 outgoing, 3 important; newest first. */
    public ArrayList<ContactInfo> getCalls(int tabType) {
        String where = null;
        String[] args = null;
        // Maps tab type to a filter: 1 selects call_type 0 (incoming), 2 selects call_type 1
        // (outgoing), and 3 selects importtent 1. Any other value, including 0, leaves where null
        // and returns every row. For example, tab 2 runs "call_type = ?" with "1".
        if (tabType == 1 || tabType == 2) {
            where = "call_type = ?";
            args = new String[] { tabType == 1 ? "0" : "1" };
        } else if (tabType == 3) {
            where = "importtent = ?";
            args = new String[] { "1" };
        }
        ArrayList<ContactInfo> calls = new ArrayList<ContactInfo>();
        // Sorts newest time first; when two rows share a time, the higher id comes first, keeping
        // the order stable.
        Cursor c = getReadableDatabase().query(TABLE_CALLS, null, where, args, null, null,
                "time_in_milis DESC, id DESC");
        try {
            while (c.moveToNext()) {
                ContactInfo call = new ContactInfo();
                call.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                call.setName(c.getString(c.getColumnIndexOrThrow("name")));
                call.setPhoneNumber(c.getString(c.getColumnIndexOrThrow("phone_number")));
                call.setCallType(c.getInt(c.getColumnIndexOrThrow("call_type")));
                call.setPhoneState(c.getInt(c.getColumnIndexOrThrow("phone_state")));
                call.setDate(c.getString(c.getColumnIndexOrThrow("date")));
                call.setTime(c.getString(c.getColumnIndexOrThrow("time")));
                call.setTimeInMilis(c.getLong(c.getColumnIndexOrThrow("time_in_milis")));
                call.setRecordPath(c.getString(c.getColumnIndexOrThrow("record_path")));
                call.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
                call.setImporttent(c.getInt(c.getColumnIndexOrThrow("importtent")));
                calls.add(call);
            }
        } finally {
            // The cursor is closed even if a column lookup throws partway through.
            c.close();
        }
        return calls;
    }

    public ArrayList<String> getExcludeNumberArr() {
        ArrayList<String> numbers = new ArrayList<String>();
        Cursor c = getReadableDatabase().query(TABLE_EXCLUDE, new String[] { "phone_number" }, null,
                null, null, null, "id");
        try {
            while (c.moveToNext()) {
                numbers.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return numbers;
    }

    public void addExcludeNumber(String number) {
        ContentValues values = new ContentValues();
        values.put("phone_number", number);
        // CONFLICT_IGNORE turns adding an existing number into a no-op instead of an error.
        getWritableDatabase().insertWithOnConflict(TABLE_EXCLUDE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeExcludeNumber(String number) {
        getWritableDatabase().delete(TABLE_EXCLUDE, "phone_number = ?", new String[] { number });
    }
}
