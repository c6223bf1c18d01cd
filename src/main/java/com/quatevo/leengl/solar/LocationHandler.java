/*
 * Runs on the locator thread's Looper; quit stops that loop and drops any messages still queued,
 * and every other message is ignored.
 */
package com.quatevo.leengl.solar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The locator thread's handler: message 0x01 ends the thread's loop.
 */
class LocationHandler extends Handler {

    LocationHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0x01) {
            getLooper().quit();
        }
    }
}
