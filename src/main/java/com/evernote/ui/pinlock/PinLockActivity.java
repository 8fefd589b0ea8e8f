/*
 * Builds its layout in code: a numeric password field and an OK button whose tap passes the typed
 * text to submit. submit keeps the lock state in PinLockHelper: set mode holds the first entry in
 * firstEntry until a matching second one, then calls enable, and verify mode compares against
 * checkPin and then calls unlocked. Both successful paths set RESULT_OK and finish.
 */
package com.evernote.ui.pinlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obnevio.voicenote.R;

/**
 * The pin screen. MODE 1 asks for the pin and unlocks the app; MODE 2 sets a new pin (asked twice)
 * and turns the pin lock on. Back from MODE 1 leaves the app locked and closes the task.
 */
public class PinLockActivity extends AppCompatActivity {

    public static final int MODE_VERIFY = 1;
    public static final int MODE_SET = 2;

    private int mode;
    /**
     * The first pin typed in set mode; null while that first entry is still awaited.
     */
    private String firstEntry;
    private EditText pinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing MODE extra means verify; PinLockHandler launches this screen with MODE 1.
        mode = getIntent().getIntExtra("MODE", MODE_VERIFY);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        pinInput = new EditText(this);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinInput.setGravity(Gravity.CENTER);
        pinInput.setEms(6);
        pinInput.setHint(mode == MODE_SET ? R.string.pinlock_enter_new_pin : R.string.pinlock_enter_pin);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(pinInput.getText().toString());
            }
        });
        root.addView(pinInput);
        root.addView(ok);
        setContentView(root);
    }

    /** Returns true when the entry was accepted. */
    boolean submit(String pin) {
        // Entries shorter than four characters are rejected in both modes before anything else, so
        // "123" shows the too-short error and leaves firstEntry as it was.
        if (pin.length() < 4) {
            pinInput.setError(getString(R.string.pinlock_pin_too_short));
            return false;
        }
        if (mode == MODE_SET) {
            if (firstEntry == null) {
                // The first entry is only held, not saved; the field clears for the confirmation,
                // and true means accepted, not stored.
                firstEntry = pin;
                pinInput.setText("");
                pinInput.setHint(R.string.pinlock_enter_pin_again);
                return true;
            }
            if (!firstEntry.equals(pin)) {
                // A mismatch starts over: 1234 then 1243 resets firstEntry to null and asks for a
                // new pin.
                firstEntry = null;
                pinInput.setText("");
                pinInput.setHint(R.string.pinlock_enter_new_pin);
                pinInput.setError(getString(R.string.pinlock_pins_differ));
                return false;
            }
            // enable stores the pin and also calls unlocked, so the fresh lock does not trigger at
            // once.
            PinLockHelper.enable(pin);
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        if (!PinLockHelper.checkPin(pin)) {
            pinInput.setText("");
            pinInput.setError(getString(R.string.pinlock_wrong_pin));
            return false;
        }
        // Clears the locked state, so shouldLock returns false until the app has been in the
        // background past the timeout.
        PinLockHelper.unlocked();
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // A verify screen not started for a result, as PinLockHandler starts it with
        // startActivity, sends the whole task back instead of closing, so the screen under it
        // stays covered.
        if (mode == MODE_VERIFY && getCallingActivity() == null) {
            moveTaskToBack(true);
            return;
        }
        // In set mode, or when a caller waits for a result, back reports a cancel and closes
        // normally.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
