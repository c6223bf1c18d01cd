/*
 * Wraps SceneObject's placement, depth, lookup and uniform calls under layer-named methods, and
 * fixes two hooks: applyUniforms forwards to prepareSprite, and getName returns getLayerName.
 * Subclasses therefore set per-sprite uniforms only in prepareSprite and name themselves only
 * through getLayerName. The enabled field is read on every draw, so changing it takes effect on
 * the next frame without rebuilding any sprite.
 */
package com.quatevo.leengl.wallpaper;

import com.quatevo.leengl.math.ScrollItem;

/**
 * A scene object at one depth, placed by its own offsets; a layer that is not enabled draws
 * nothing.
 */
public abstract class SpriteLayer extends SceneObject {

    protected boolean enabled = true;

    public SpriteLayer(int program) {
        super(program);
    }

    protected String lastSpriteName() {
        return lastName();
    }

    protected void alignSprite(String name, RelativePosition where, String ref) {
        placeBeside(name, where, ref);
    }

    protected void setSpritePosition(String name, ScrollItem offset, String ref) {
        placeFrom(name, offset, ref);
    }

    protected void setLayerDepth(float z) {
        setObjectDepth(z);
    }

    public Sprite getSprite(String name) {
        return spriteNamed(name);
    }

    protected void setFloatUniform(String name, float value) {
        setUniform1f(name, value);
    }

    protected void setVec3Uniform(String name, float x, float y, float z) {
        setUniform3f(name, x, y, z);
    }

    /** Called for each sprite before it draws. */
    protected void prepareSprite(String name) {
    }

    /**
     * Final, so a subclass cannot bypass prepareSprite; it overrides that empty hook instead.
     */
    @Override
    protected final void applyUniforms(String name) {
        prepareSprite(name);
    }

    @Override
    public void draw() {
        // A disabled layer skips the whole super.draw call, not single sprites.
        if (enabled) {
            super.draw();
        }
    }

    public abstract String getLayerName();

    @Override
    public String getName() {
        return getLayerName();
    }
}
