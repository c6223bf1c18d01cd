/*
 * Lets each of the two texture units draw any loaded texture, or none, and skips drawing while
 * hidden.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.Matrix;

import com.quatevo.leengl.common.Vector2;

/**
 * A sprite whose two texture units each draw a chosen one of its textures, and that can be hidden.
 */
public class MultiTextureSprite extends Sprite {

    /**
     * By default unit i draws texture i, as in Sprite.
     */
    private final int[] unitTextures = { 0, 1 };
    private final boolean[] unitEnabled = { true, true };
    private boolean visible = true;

    public MultiTextureSprite(RenderContext context, float width, float height) {
        super(context, width, height);
    }

    /** Draws the texture loaded at index {@code texture} from {@code unit}. */
    public void bindTextureToUnit(int texture, int unit) {
        unitTextures[unit] = texture;
    }

    public void enableTexture(int unit, boolean enabled) {
        unitEnabled[unit] = enabled;
    }

    @Override
    protected int textureForUnit(int unit) {
        // A disabled unit, or an index with no texture, gives 0, and draw leaves that unit
        // unbound.
        return unitEnabled[unit] ? textureAt(unitTextures[unit]) : 0;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Turns the model around the point (px, py) of its own plane. */
    public void rotateAroundPoint(float px, float py, float degrees) {
        // Translate, rotate about z, translate back, so the turn is about (px, py) rather than the
        // origin; SceneObject.draw resets the model matrix each frame, so a turn made in
        // updateSprite lasts one frame.
        Matrix.translateM(getModelMatrix(), 0, px, py, 0.0f);
        Matrix.rotateM(getModelMatrix(), 0, degrees, 0.0f, 0.0f, 1.0f);
        Matrix.translateM(getModelMatrix(), 0, -px, -py, 0.0f);
    }

    /** x is the width, y the height. */
    public Vector2 getSize() {
        return new Vector2(getWidth(), getHeight());
    }

    @Override
    public void draw() {
        if (visible) {
            super.draw();
        }
    }
}
