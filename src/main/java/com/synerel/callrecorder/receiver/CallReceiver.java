package com.synerel.callrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.synerel.callrecorder.PreferencesUtils;
import com.synerel.callrecorder.database.SQLController;
import com.synerel.callrecorder.service.RecordService;
import com.synerel.callrecorder.utils.Utils;

/**
 * Follows the phone's calls: remembers the number and direction from the ringing state or the
 * outgoing call, starts RecordService when the call goes off hook and stops it when the phone is
 * idle again.
 */
public class CallReceiver extends BroadcastReceiver {
    // A new receiver instance handles each broadcast, so the call in progress is kept here.
    private static String number;
    private static boolean incoming;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            incoming = false;
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            incoming = true;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (shouldRecord(context)) {
                Intent service = new Intent(context, RecordService.class);
                service.putExtra("number_phone", number);
                service.putExtra("call_type", incoming);
                context.startService(service);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            context.stopService(new Intent(context, RecordService.class));
            number = null;
            incoming = false;
        }
    }

    private boolean shouldRecord(Context context) {
        if (!PreferencesUtils.getAllowRecord(context)) {
            return false;
        }
        if (incoming ? !PreferencesUtils.getRecordInCallEnable(context)
                : !PreferencesUtils.getRecordOutCallEnable(context)) {
            return false;
        }
        return !Utils.isExcludeNumber(number, new SQLController(context).getExcludeNumberArr());
    }
}
