/*
 * A plain GLSurfaceView; sprites keep it weakly and take their asset Context from it.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The view a scene draws into.
 */
public class RenderContext extends GLSurfaceView {

    public RenderContext(Context context) {
        super(context);
    }
}
