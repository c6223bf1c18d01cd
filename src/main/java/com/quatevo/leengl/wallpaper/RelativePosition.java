package com.quatevo.leengl.wallpaper;

/**
 * Where a sprite goes beside another one of its object.
 */
public enum RelativePosition {
    /** Right of the other sprite, edge to edge at the same height; with none, at the origin. */
    RightOf
}
