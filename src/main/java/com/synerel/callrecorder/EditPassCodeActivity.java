/*
 * Runs one passcode flow chosen by the "action" extra, moving through three steps: current PIN,
 * new PIN, confirm. Each press of OK sends the field's text to onPinEntered, which checks it
 * against the current step and moves on or refuses. Refusing shows a toast and, through setStep,
 * clears the field and sets the hint. The saved passcode and its enabled flag live in
 * PreferencesUtils, and this screen reads and writes both there.
 */
package com.synerel.callrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The passcode screen. Its "action" extra picks the job: passcode_action_create_new,
 * passcode_action_destroy, passcode_action_change, or passcode_action_unlock, which returns
 * RESULT_OK once the right PIN is given.
 */
public class EditPassCodeActivity extends Activity {
    /**
     * A new PIN shorter than this is refused at the new step. For example, "123" is refused and
     * "1234" moves on to confirmation.
     */
    private static final int MIN_PIN_LENGTH = 4;
    /**
     * The value of step, which decides how the next entry is judged. Only create_new starts at
     * STEP_NEW; every other action, including a missing one, starts at STEP_CURRENT.
     */
    private static final int STEP_CURRENT = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private String action;
    private int step;
    /**
     * Holds the first entry at the new step until the confirm step compares against it.
     */
    private String newPin;
    private TextView tvHint;
    private EditText edtPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pass_code);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        edtPin = (EditText) findViewById(R.id.password_view);
        action = getIntent().getStringExtra("action");
        setStep("passcode_action_create_new".equals(action) ? STEP_NEW : STEP_CURRENT);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered(edtPin.getText().toString());
            }
        });
    }

    /**
     * Every step change empties the field, so a refused or accepted entry never carries into the
     * next prompt. The current-step hint depends on whether this is an unlock.
     */
    private void setStep(int step) {
        this.step = step;
        edtPin.setText("");
        if (step == STEP_NEW) {
            tvHint.setText(R.string.enter_a_passcode);
        } else if (step == STEP_CONFIRM) {
            tvHint.setText(R.string.re_enter_pin);
        } else {
            tvHint.setText("passcode_action_unlock".equals(action) ? R.string.enter_passcode
                    : R.string.enter_old_passcode);
        }
    }

    /**
     * A correct current PIN means different things per action. Destroy clears the passcode and
     * closes, change asks for a new PIN, and unlock (or any other action) returns RESULT_OK. A new
     * PIN is saved and enabled only after the confirmation matches.
     */
    private void onPinEntered(String pin) {
        if (step == STEP_CURRENT) {
            if (!pin.equals(PreferencesUtils.getPassCode(this))) {
                refuse(R.string.wrong_passcode, STEP_CURRENT);
            } else if ("passcode_action_destroy".equals(action)) {
                PreferencesUtils.setPassEnable(this, false);
                PreferencesUtils.setPassCode(this, "");
                finish();
            } else if ("passcode_action_change".equals(action)) {
                setStep(STEP_NEW);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else if (step == STEP_NEW) {
            if (pin.length() < MIN_PIN_LENGTH) {
                refuse(R.string.minimum_pin_length, STEP_NEW);
            } else {
                newPin = pin;
                setStep(STEP_CONFIRM);
            }
        } else if (!pin.equals(newPin)) {
            // On a mismatch the flow goes back to the new step, not to confirm. Entering "1234"
            // then "1243" means both have to be typed again.
            refuse(R.string.pin_doesnt_match, STEP_NEW);
        } else {
            PreferencesUtils.setPassCode(this, pin);
            PreferencesUtils.setPassEnable(this, true);
            Toast.makeText(this, R.string.pin_set, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Shows the message, then resets to nextStep.
     */
    private void refuse(int message, int nextStep) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setStep(nextStep);
    }
}
