/*
 * Reports connectivity from a Context stored once, statically; before setContext, or with no
 * connectivity service, the answer is false.
 */
package com.quatevo.leengl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether a network is connected, from the context handed in with setContext.
 */
public final class NetworkUtils {

    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static boolean isNetworkAvailable() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which also reads as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
