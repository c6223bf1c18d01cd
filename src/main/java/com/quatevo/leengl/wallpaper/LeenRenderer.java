/*
 * Renders a scene each frame on the GL thread. onSurfaceCreated sets blending and builds the
 * scene, its shader and the back and front objects. onSurfaceChanged computes the projection and
 * view, hands them to all three, and makes the settings corner for the new size, so onDrawFrame
 * depends on both having run. Preference changes arrive from another thread as a flag and are
 * applied at the start of the next frame, before clearing, NativeGL.render and the corner.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import com.quatevo.leengl.math.ScrollItem;
import com.quatevo.wallpaper.nature.sprites.CornerSprite;
import com.quatevo.wallpaper.utils.NativeGL;
import com.quatevo.wallpaper.utils.SO1;
import com.quatevo.wallpaper.utils.SO2;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives a scene on a RenderContext: builds it when the surface comes, gives it its matrices, and
 * draws it, between the back and front layers, on every frame, with the settings corner on top.
 */
public class LeenRenderer implements GLSurfaceView.Renderer {

    /**
     * The corner sprite's world size; its centre sits 0.75 of this, 0.3 units, in from the top and
     * right edges.
     */
    private static final float CORNER_SIZE = 0.4f;

    private final RenderContext view;
    private final SceneBase scene;
    private final float[] projection = new float[16];
    private final float[] viewMatrix = new float[16];
    private SO1 back;
    private SO2 front;
    private CornerSprite corner;
    private int program;
    private int width, height;
    /**
     * Set on the UI thread and read on the GL thread; volatile makes the write visible to the next
     * frame.
     */
    private volatile boolean preferencesChanged;

    public LeenRenderer(RenderContext view, SceneBase scene) {
        this.view = view;
        this.scene = scene;
    }

    /** The next frame applies the preferences again. */
    public void onPreferencesChanged() {
        preferencesChanged = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Context context = view.getContext();
        NativeGL.init(context, this);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Plain alpha blending: later draws cover earlier ones by their alpha, so drawing order
        // sets the layering.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // A surface made again must not build the scene twice.
        scene.release(false);
        // Tablet layout when the narrowest screen side is at least 600dp.
        scene.initScene(view, context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
        scene.applyPreferences(PreferenceManager.getDefaultSharedPreferences(context), true);
        program = scene.getSingleTexShader(context);
        back = new SO1(view, program);
        front = new SO2(view, program);
    }

    /** The frustum holds everything from z -1 to z -150. */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // 60 degree vertical field; the float cast keeps the aspect ratio from integer division,
        // so 1080x1920 gives 0.5625.
        Matrix.perspectiveM(projection, 0, 60.0f, (float) width / height, 1.0f, 150.0f);
        // Eye at the origin, looking down -z, with +y up.
        Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f);
        scene.onViewChanged(projection, viewMatrix);
        back.setMatrices(projection, viewMatrix);
        front.setMatrices(projection, viewMatrix);

        // The settings corner is drawn one unit in front of z -4; its base is the top right corner
        // of that plane, less a margin.
        this.width = width;
        this.height = height;
        // Half the visible height at distance 3 is 3·tan 30° ≈ 1.732; at 1080x1920, halfWidth ≈
        // 0.974, which puts the corner's centre near (0.674, 1.432).
        float halfHeight = 3.0f * (float) Math.tan(Math.toRadians(30.0));
        float halfWidth = halfHeight * width / height;
        if (corner != null) {
            corner.release();
        }
        corner = new CornerSprite(view, CORNER_SIZE, program, halfWidth - CORNER_SIZE * 0.75f, halfHeight - CORNER_SIZE * 0.75f);
        corner.setCorner("topright", 0, 0);
        corner.setMatrices(projection, viewMatrix);
    }

    /**
     * Whether a tap at (x, y) on the surface falls on the settings corner. The tap is taken to
     * world units on the near plane, where the corner's hit area holds the drawn sprite.
     */
    public boolean cornerContains(float x, float y) {
        // Also guards the divisions below until the first size is known.
        if (corner == null || width == 0 || height == 0) {
            return false;
        }
        float[] inverse = new float[16];
        float[] matrix = new float[16];
        Matrix.multiplyMM(matrix, 0, projection, 0, viewMatrix, 0);
        Matrix.invertM(inverse, 0, matrix, 0);
        float[] world = new float[4];
        // Screen to normalised device coordinates: x runs 0..width to -1..1, y is flipped because
        // screen y grows downward, and z -1 is the near plane; a tap at (1080, 0) on 1080x1920
        // gives (1, 1).
        Matrix.multiplyMV(world, 0, inverse, 0, new float[] { 2.0f * x / width - 1.0f, 1.0f - 2.0f * y / height, -1.0f, 1.0f }, 0);
        // Dividing by w leaves homogeneous coordinates.
        return corner.containsPoint(new ScrollItem(world[0] / world[3], world[1] / world[3]));
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Context context = view.getContext();
        if (preferencesChanged) {
            // Cleared before applying, so a change that arrives meanwhile raises the flag again
            // for the next frame.
            preferencesChanged = false;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            scene.applyPreferences(preferences, false);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        NativeGL.render(context, scene, back, front);
        // Drawn last, so it lies over the scene.
        corner.render();
    }
}
