/*
 * Gives subclasses protected group-named wrappers over SceneObject's placement, depth and lookup
 * calls. It routes configure into the abstract setStyle, so each group decides how a style and a
 * flag change its sprites.
 */
package com.quatevo.leengl.wallpaper;

import com.quatevo.leengl.math.ScrollItem;

/**
 * A scene object whose sprites are anchored to one another and styled together.
 */
public abstract class SpriteGroup extends SceneObject {

    public SpriteGroup(int program) {
        super(program);
    }

    protected String getLastSpriteName() {
        return lastName();
    }

    protected void setRelativePosition(String name, RelativePosition where, String ref) {
        placeBeside(name, where, ref);
    }

    protected void setAnchor(String name, ScrollItem offset, String ref) {
        placeFrom(name, offset, ref);
    }

    protected void setDepth(float z) {
        setObjectDepth(z);
    }

    public Sprite findSprite(String name) {
        return spriteNamed(name);
    }

    public abstract void setStyle(String style, boolean flag);

    /**
     * configure is the SceneObject entry point; subclasses implement setStyle instead of
     * overriding this.
     */
    @Override
    public void configure(String style, boolean flag) {
        setStyle(style, flag);
    }
}
