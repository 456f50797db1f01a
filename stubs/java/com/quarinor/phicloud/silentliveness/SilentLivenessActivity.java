package com.quarinor.phicloud.silentliveness;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stands in for the face-liveness SDK's detection screen, which is not available. No detection
 * can run here, so the screen closes at once with RESULT_CANCELED: callers (ReadyFaceActivity,
 * FaceOrAccountActivity) handle that as "detection cancelled". It never reports a pass.
 * The extra "face_dect_type" the callers send is accepted and not used.
 */
public class SilentLivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
