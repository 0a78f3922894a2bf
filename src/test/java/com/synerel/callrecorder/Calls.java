/*
 * Creates a recording entry for tests: it writes a 2048-byte file of zeros under the configured
 * save path and stores a matching ContactInfo row through SQLController, so screens and queries
 * have data without a real call.
 */
package com.synerel.callrecorder;

import android.content.Context;

import com.synerel.callrecorder.database.SQLController;
import com.synerel.callrecorder.model.ContactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Puts recorded calls into the app's own database, each with a small file in the save folder. */
class Calls {
    static ContactInfo add(Context context, String name, String number, int callType, String date,
            long millis, int importtent) throws IOException {
        File dir = new File(PreferencesUtils.getSavePath(context));
        dir.mkdirs();
        // callType 0 gives the _in suffix and any other value gives _out; e.g. number 111, millis
        // 110 and type 0 give 111_110_in.3gpp.
        File file = new File(dir, number + "_" + millis + (callType == 0 ? "_in" : "_out") + ".3gpp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        ContactInfo call = new ContactInfo();
        call.setName(name);
        call.setPhoneNumber(number);
        call.setCallType(callType);
        call.setDate(date);
        // millis % 100 becomes the hour, e.g. 209 gives 09:00, which is how the tests set the time
        // each row shows.
        call.setTime(String.format("%02d:00", millis % 100));
        call.setTimeInMilis(millis);
        call.setRecordPath(file.getAbsolutePath());
        call.setFileName(file.getName());
        call.setImporttent(importtent);
        new SQLController(context).addCall(call);
        return call;
    }
}
