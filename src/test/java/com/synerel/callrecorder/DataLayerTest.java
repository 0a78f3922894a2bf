/*
 * Exercises the data layer without the main screen: Data grouping and tab filtering, number
 * standardising and exclusion in Utils, the SQLController round trip for calls and excluded
 * numbers, and agreement of public.xml ids with the R class and the runtime resource table. Rows
 * are added through Calls.add, and the titles helper flattens a Data into one string per date
 * section, so order and grouping are checked in a single assertion.
 */
package com.synerel.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.synerel.callrecorder.database.SQLController;
import com.synerel.callrecorder.model.ContactInfo;
import com.synerel.callrecorder.model.Data;
import com.synerel.callrecorder.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Turns each section into "date: name name", keeping both section order and row order, e.g.
     * "02 12 2026: Dan Cat".
     */
    private static List<String> titles(Data data) {
        List<String> res = new ArrayList<String>();
        for (Pair<String, List<ContactInfo>> section : data.getAllData()) {
            StringBuilder names = new StringBuilder(section.first + ":");
            for (ContactInfo call : section.second) {
                names.append(' ').append(call.getName());
            }
            res.add(names.toString());
        }
        return res;
    }

    @Test
    public void tabsFilterAndGroupByDateNewestFirst() throws Exception {
        // Times come from millis % 100: Ann 10:00, Ben 11:00, Cat 09:00, Dan 12:00, so newest
        // first puts Dan before Cat and Ben before Ann; Ann and Cat have callType 0, and only Cat
        // has importtent 1.
        Calls.add(context, "Ann", "111", 0, "01 12 2026", 110, 0);
        Calls.add(context, "Ben", "222", 1, "01 12 2026", 111, 0);
        Calls.add(context, "Cat", "333", 0, "02 12 2026", 209, 1);
        Calls.add(context, "Dan", "444", 1, "02 12 2026", 212, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        // Tab 0 keeps every row, tab 1 the callType 0 rows, tab 2 the callType 1 rows and tab 3
        // the rows with importtent 1.
        assertEquals(Arrays.asList("02 12 2026: Dan Cat", "01 12 2026: Ben Ann"), titles(new Data(activity, 0)));
        assertEquals(Arrays.asList("02 12 2026: Cat", "01 12 2026: Ann"), titles(new Data(activity, 1)));
        assertEquals(Arrays.asList("02 12 2026: Dan", "01 12 2026: Ben"), titles(new Data(activity, 2)));
        Data data = new Data(activity, 3);
        assertEquals(Arrays.asList("02 12 2026: Cat"), titles(data));
        // Reloading an existing Data with another tab must replace its sections, not append to
        // them.
        data.loadData(2);
        assertEquals(Arrays.asList("02 12 2026: Dan", "01 12 2026: Ben"), titles(data));
    }

    @Test
    public void exclusionMatchesOnceBothNumbersAreStandardised() {
        List<String> excluded = Arrays.asList("555 0100", "+1 (555) 010-0199");
        // Spaces, parentheses, dashes and dots are dropped while the leading plus stays.
        assertEquals("+15550100199", Utils.standardlizeString("+1 (555) 010.0199"));
        assertTrue(Utils.isExcludeNumber("555-0100", excluded));
        assertTrue(Utils.isExcludeNumber("+15550100199", excluded));
        // Without the plus the number no longer equals the standardised entry, so the test expects
        // a whole-string match, not a prefix or suffix match.
        assertFalse(Utils.isExcludeNumber("15550100199", excluded));
        assertFalse(Utils.isExcludeNumber("5550101", excluded));
    }

    @Test
    public void callRoundTripsThroughTheDatabase() throws Exception {
        SQLController db = new SQLController(context);
        ContactInfo added = Calls.add(context, "Ann", "+15550100", 1, "03 12 2026", 5, 0);
        ContactInfo stored = db.getCalls(0).get(0);
        assertEquals(added, stored);
        // millis 5 is stored as time 05:00.
        assertEquals("+15550100 1 03 12 2026 05:00 " + added.getRecordPath() + " " + added.getFileName(),
                stored.getPhone_number() + " " + stored.getCallType() + " " + stored.getDate() + " "
                        + stored.getTime() + " " + stored.getRecordPath() + " " + stored.getFileName());
        // Tab 3 stays empty until importtent is set to 1 and saved through updateImprotent.
        assertTrue(db.getCalls(3).isEmpty());

        stored.setImporttent(1);
        db.updateImprotent(stored);
        assertEquals(1, db.getCalls(3).get(0).getImporttent());

        db.deleteDataContact(stored);
        assertTrue(db.getCalls(0).isEmpty());

        db.addExcludeNumber("+15550100");
        // The second add of the same number must still leave a single entry.
        db.addExcludeNumber("+15550100");
        assertEquals(Arrays.asList("+15550100"), db.getExcludeNumberArr());
        db.removeExcludeNumber("+15550100");
        assertTrue(db.getExcludeNumberArr().isEmpty());
    }

    /** Every resource shipped keeps the id that the committed R.java gives it. */
    @Test
    public void shippedResourcesHaveTheIdsOfR() throws Exception {
        // The path resolves against the working directory, so this test expects to run from the
        // module folder.
        String pub = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(pub);
        int count = 0;
        while (m.find()) {
            // Parsing as long and then casting means an id with the top bit set, such as
            // 0x80000000, does not throw as Integer.parseInt would.
            int id = (int) Long.parseLong(m.group(3), 16);
            Class<?> type = Class.forName(R.class.getName() + "$" + m.group(1));
            assertEquals(m.group(2), id, type.getField(m.group(2)).getInt(null));
            assertEquals(m.group(2), id,
                    context.getResources().getIdentifier(m.group(2), m.group(1), context.getPackageName()));
            count++;
        }
        // Guards against a pattern that matches nothing, which would let the loop pass without
        // checking any id.
        assertTrue(count > 100);
    }
}
