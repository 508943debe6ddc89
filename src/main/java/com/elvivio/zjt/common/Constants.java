package com.elvivio.zjt.common;

import android.os.Environment;

public class Constants {
    // Preference key of the last address found by the location client
    public static final String ADDRESS = "address";
    // Downloaded files go to the public Download folder, which the FileProvider shares
    public static final String Download_File_path = Environment.getExternalStorageDirectory().getPath() + "/Download/zjt";
}
