/*
 * Activity that shows a hint and starts fingerprint authentication through FingerprintManager as
 * soon as it is created. The CancellationSignal ties the scan to this screen: onDestroy cancels
 * it, so the sensor stops listening once the activity closes. A single failed match only shows a
 * toast and keeps scanning, while an error ends the scan and the screen.
 */
package com.elvivio.zjt.ui.activity;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elvivio.zjt.model.EventBusMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for a fingerprint. A match posts "action_authorization_success", which hides the verify
 * bar, and closes with RESULT_OK; an error closes with RESULT_CANCELED.
 */
public class FingerprintActivity extends AppCompatActivity {
    private final CancellationSignal cancellationSignal = new CancellationSignal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText("请验证指纹");
        setContentView(hint);
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        // A null CryptoObject asks for plain authentication, and a null handler delivers the
        // callbacks on the main thread.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                EventBus.getDefault().post(new EventBusMessage("action_authorization_success", ""));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                // A mismatch is not final; the sensor keeps scanning, so the user can try again.
                Toast.makeText(FingerprintActivity.this, "指纹不匹配，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                Toast.makeText(FingerprintActivity.this, errString, Toast.LENGTH_SHORT).show();
                // setResult is not called here, so the caller gets the default RESULT_CANCELED.
                finish();
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        cancellationSignal.cancel();
        super.onDestroy();
    }
}
