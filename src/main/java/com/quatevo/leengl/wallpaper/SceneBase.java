/*
 * The renderer calls these in order: release(false), initScene, applyPreferences with force true
 * and getSingleTexShader, then onViewChanged on each resize; later preference changes call
 * applyPreferences with force false.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What a LeenRenderer drives: a scene built once on a surface, set up from the preferences, told
 * its matrices and drawn frame after frame.
 */
public abstract class SceneBase {

    /**
     * tablet is true when smallestScreenWidthDp is at least 600.
     */
    protected abstract void initScene(RenderContext view, boolean tablet);

    protected abstract void applyPreferences(SharedPreferences preferences, boolean force);

    protected abstract void onViewChanged(float[] proj, float[] view);

    /** Draws a frame; false when there was nothing to draw. */
    public abstract boolean render();

    protected abstract void release(boolean unloadTextures);

    protected abstract int getSingleTexShader(Context context);
}
