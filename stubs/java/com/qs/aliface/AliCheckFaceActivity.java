/* Stand-in for the face check module's activity (not served here): the vendor's face-check service can't be had, so
   it cancels at once and never reports a pass. */
package com.qs.aliface;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class AliCheckFaceActivity extends Activity {
    private static final String TAG = "AliCheckFaceStub";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userHead = getIntent() != null ? getIntent().getStringExtra("userHead") : null;
        Log.i(TAG, "face check not available here; userHead=" + userHead);
        setResult(RESULT_CANCELED);
        finish();
    }
}
