/* Stand-in for AgentWeb's permission groups (AgentWeb is not served here). */
package com.just.agentweb;

import android.Manifest;

public class AgentWebPermissions {
    public static final String[] CAMERA_STORAGE = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
