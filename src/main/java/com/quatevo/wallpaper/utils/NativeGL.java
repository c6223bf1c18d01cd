/*
 * Declares the native entry points, backed by a library loaded when the class initialises: setup
 * with a renderer, per-frame rendering of a scene with the two overlay layers, and the calls a and
 * t.
 */
package com.quatevo.wallpaper.utils;

import android.content.Context;

import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.SceneBase;

public class NativeGL {

    public static native boolean a(Context context);
    public static native void init(Context context, LeenRenderer render);
    public static native boolean render(Context context, SceneBase scene, SO1 backLayer, SO2 frontLayer);
    public static native boolean t(Context context);

    static {
        // A failed load throws UnsatisfiedLinkError during class initialisation.
        System.loadLibrary(TextTransform.transform(""));
    }

}
