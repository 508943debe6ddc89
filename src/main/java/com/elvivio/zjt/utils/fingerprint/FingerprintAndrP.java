/*
 * Answers two questions through the system FingerprintManager: whether a reader exists and whether
 * any fingerprint is enrolled. Each call looks the service up afresh.
 */
package com.elvivio.zjt.utils.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Fingerprint support from Android 9 on.
 */
public class FingerprintAndrP {

    public static FingerprintAndrP newInstance() {
        return new FingerprintAndrP();
    }

    public boolean isSupportFingerprintReader(Context context) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        // A device without the fingerprint service yields a null manager, which counts as no
        // reader.
        return manager != null && manager.isHardwareDetected();
    }

    public boolean isAddFingerprint(Context context) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.hasEnrolledFingerprints();
    }
}
