/*
 * Builds a PrefManager from the Android Context given to the constructor and keeps it in a private
 * field.
 */
package com.telladex.robermugabefunnyquotes.Service;

import android.content.Context;

import com.telladex.robermugabefunnyquotes.PrefManager;

public class ProcessRequestResponse {
    private PrefManager prefManager;

    public ProcessRequestResponse(Context context) {

        this.prefManager = new PrefManager(context);
    }
}
