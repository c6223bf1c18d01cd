/*
 * Thread whose body is a RenderTask that picks a native call from the code.
 */
package com.quatevo.wallpaper.utils;

import android.content.Context;

public class NativeGLThread extends Thread {

    public NativeGLThread(Context context, int code) {
        super(new RenderTask(code, context));
    }

}
