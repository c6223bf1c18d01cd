/*
 * Thin protected names over SceneObject's final helpers; each method only forwards, so behaviour,
 * preconditions and the cases of a missing name are SceneObject's.
 */
package com.quatevo.leengl.wallpaper;

import com.quatevo.leengl.math.ScrollItem;

/**
 * A scene object whose sprites are placed, layered and textured one by one, and whose program can
 * be switched.
 */
public abstract class Scene extends SceneObject {

    public Scene(int program) {
        super(program);
    }

    protected String lastSprite() {
        return lastName();
    }

    protected void placeSprite(String name, RelativePosition where, String ref) {
        placeBeside(name, where, ref);
    }

    protected void placeSprite(String name, ScrollItem offset, String ref) {
        placeFrom(name, offset, ref);
    }

    protected void setZ(float z) {
        setObjectDepth(z);
    }

    protected void setZ(String name, float z) {
        setSpriteDepth(name, z);
    }

    /**
     * Null when no sprite has that name.
     */
    public Sprite lookupSprite(String name) {
        return spriteNamed(name);
    }

    /** Draws the sprite's texture {@code frame} from unit 0. */
    protected void setTextureFrame(String name, int frame) {
        ((MultiTextureSprite) spriteNamed(name)).bindTextureToUnit(frame, 0);
    }

    /**
     * glUniform sets values on the program currently in use, so the object's program must be
     * active; an unknown name gives location -1, which GL ignores.
     */
    protected void setFloat(String name, float value) {
        setUniform1f(name, value);
    }

    protected void setVec3(String name, float x, float y, float z) {
        setUniform3f(name, x, y, z);
    }
}
