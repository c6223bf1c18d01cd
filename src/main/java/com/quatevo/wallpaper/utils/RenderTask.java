/*
 * Runnable that calls NativeGL.a for code 257 or NativeGL.t for code 771 on the stored context,
 * and does nothing for any other code.
 */
package com.quatevo.wallpaper.utils;

import android.content.Context;

class RenderTask implements Runnable {

    private final int code;

    private final Context context;

    RenderTask(int code, Context context) {
        this.code = code;
        this.context = context;
    }

    @Override
    public void run() {

        if (this.code == 257) {
            NativeGL.a(context);
        }

        if (this.code == 771) {
            NativeGL.t(context);
        }

    }

}
