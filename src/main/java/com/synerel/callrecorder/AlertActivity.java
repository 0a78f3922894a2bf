package com.synerel.callrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Opened by RecordService when no audio source could record the call; closes on OK.
 */
public class AlertActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
