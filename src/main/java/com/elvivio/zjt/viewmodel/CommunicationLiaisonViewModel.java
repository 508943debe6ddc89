/*
 * Adds nothing to BaseViewModel; it only passes the Application on to it.
 */
package com.elvivio.zjt.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

public class CommunicationLiaisonViewModel extends BaseViewModel {

    public CommunicationLiaisonViewModel(@NonNull Application application) {
        super(application);
    }
}
