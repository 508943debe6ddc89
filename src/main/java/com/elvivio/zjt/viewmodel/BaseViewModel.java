/*
 * Base view model that holds the Application and gives subclasses a toast callable from any
 * thread.
 */
package com.elvivio.zjt.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class BaseViewModel extends AndroidViewModel {

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    /** Shows a short toast on the main thread, from whatever thread calls it. */
    public void ShowtToast(final String msg) {
        // Posting to the main looper lets background callers show the toast, since a Toast must be
        // made on a looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The toast uses the application context, so it is not tied to any activity.
                Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
