// Stand-in for NativeGL's native library, which is the maker's and cannot be had: a Robolectric
// shadow (listed in src/test/resources/robolectric.properties) that runs under the tests only.
// render draws the back layer, the scene and the front layer; the checks a and t always refuse.
package com.quatevo.wallpaper.utils;

import android.content.Context;

import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.SceneBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeGL.class)
public class ShadowNativeGL {

    /** Frames in which the scene drew, for the start example to show. */
    public static int framesDrawn;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean a(Context context) {
        return false;
    }

    @Implementation
    protected static void init(Context context, LeenRenderer render) {
    }

    @Implementation
    protected static boolean render(Context context, SceneBase scene, SO1 backLayer, SO2 frontLayer) {
        SO1.render(backLayer);
        boolean drawn = scene.render();
        if (drawn) {
            framesDrawn++;
        }
        SO2.render(frontLayer);
        return drawn;
    }

    @Implementation
    protected static boolean t(Context context) {
        return false;
    }
}
