/*
 * Lists the numbers that are never recorded, in the order they were added, from the exclude table.
 * Tapping a row asks for confirmation, then removes the number from both the database and the
 * shown list. When the list is empty, the hint view takes its place.
 */
package com.synerel.callrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synerel.callrecorder.database.SQLController;

/**
 * The numbers that are never recorded; a tap takes one off the list after asking.
 */
public class IgnoreCallActivity extends Activity {
    private SQLController mDb;
    private ArrayAdapter<String> numbersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_call);
        mDb = new SQLController(this);
        // The adapter is filled once here. Later changes reach the screen only through
        // numbersAdapter.remove, which updates the list immediately.
        numbersAdapter = new ArrayAdapter<String>(this, R.layout.list_ignore_item, R.id.tv_number,
                mDb.getExcludeNumberArr());
        ListView listIgnore = (ListView) findViewById(R.id.list_ignore);
        listIgnore.setEmptyView(findViewById(R.id.tv_hint));
        listIgnore.setAdapter(numbersAdapter);
        listIgnore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmRemove(numbersAdapter.getItem(position));
            }
        });
    }

    private void confirmRemove(final String number) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.remove_ignore_number_title)
                .setMessage(getString(R.string.remove_ignore_number_content, number))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the exact stored string, then drops the same string from the
                        // adapter so the row disappears without a reload. Removing the last one
                        // brings back the empty hint.
                        mDb.removeExcludeNumber(number);
                        numbersAdapter.remove(number);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
