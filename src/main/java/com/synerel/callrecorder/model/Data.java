/*
 * Loads one tab's calls from SQLController and splits them into (date, calls) sections, keeping
 * the query order. A new section starts whenever a call's date differs from the previous call's.
 */
package com.synerel.callrecorder.model;

import android.app.Activity;
import android.util.Pair;

import com.synerel.callrecorder.database.SQLController;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings of one tab (0 all, 1 incoming, 2 outgoing, 3 important), newest first, grouped
 * into sections titled by their date.
 */
public class Data {
    private Activity mActivity;
    private ArrayList<Pair<String, List<ContactInfo>>> allData =
            new ArrayList<Pair<String, List<ContactInfo>>>();

    public Data(Activity activity, int tabType) {
        mActivity = activity;
        loadData(tabType);
    }

    public void loadData(int tabType) {
        ArrayList<Pair<String, List<ContactInfo>>> groups =
                new ArrayList<Pair<String, List<ContactInfo>>>();
        // Dates A, A, B, A give three sections: [A: 2 calls], [B: 1], [A: 1]. Equal dates merge
        // only when they are adjacent.
        for (ContactInfo call : new SQLController(mActivity).getCalls(tabType)) {
            Pair<String, List<ContactInfo>> last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
            if (last == null || !last.first.equals(call.getDate())) {
                last = new Pair<String, List<ContactInfo>>(call.getDate(), new ArrayList<ContactInfo>());
                groups.add(last);
            }
            last.second.add(call);
        }
        // The whole list is replaced rather than changed in place, so a list returned earlier by
        // getAllData keeps its old contents.
        allData = groups;
    }

    public ArrayList<Pair<String, List<ContactInfo>>> getAllData() {
        return allData;
    }
}
