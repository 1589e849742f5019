package com.appyet.context;

import android.util.Log;

import app.core.common.Constants.ScreenEvent;

/**
 * A plain stand-in for the analytics service: it logs the screens shown.
 */
public class Analytics {
    public void trackScreen(ScreenEvent event) {
        Log.i("Analytics", "screen " + event);
    }
}
