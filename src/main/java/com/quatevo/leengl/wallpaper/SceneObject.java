/*
 * Holds sprites by name and draws them in the order they were added, each placed relative to
 * another sprite or to the origin. On every frame, draw rebuilds each sprite's model matrix from
 * its position plus the object's place and offset, at the sprite's own depth or the object's. The
 * program and matrices are stored and passed to sprites added later, so they may be set before or
 * after addSprite. Texture asset names are kept per sprite, so reloadTextures can load them again.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;

import com.quatevo.leengl.math.ScrollItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * What a scene holds: named sprites drawn with one program, each at its own place and depth, all
 * moved together by the object's offsets. Scene, SpriteLayer and SpriteGroup give this logic their
 * own names; it reaches its sprites only through its own lookup, never through theirs.
 */
public abstract class SceneObject {

    public boolean visible = true;

    private int program;
    /**
     * The map finds entries, and names keeps draw and index order; adding a name twice replaces
     * the map entry but lists the name twice, so the newer sprite draws twice.
     */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
    private final ArrayList<String> names = new ArrayList<>();
    private float depth;
    /**
     * Whether setObjectDepth has run; getDepth falls back to the first sprite otherwise.
     */
    private boolean hasDepth;
    /** The object's offset: the tilt's or the object's own. */
    private float offsetX, offsetY;
    /** A layer's own place, to which the offset adds. */
    private float placeX, placeY;
    /**
     * Held by reference for sprites added later; null until setMatrices, and Sprite.draw does
     * nothing while they are.
     */
    private float[] projection, view;

    /**
     * x and y place the sprite's centre relative to the object, since quads are centred on their
     * origin; z counts only when hasZ is set.
     */
    private static final class Entry {
        final Sprite sprite;
        float x, y, z;
        boolean hasZ;
        String[] textures;

        Entry(Sprite sprite) {
            this.sprite = sprite;
        }
    }

    protected SceneObject(int program) {
        this.program = program;
    }

    /** Applies a style (a time of day, a tree type, a set of parts) and a mode flag. */
    public abstract void configure(String style, boolean flag);

    public void update(long time, boolean allowChanges) {
    }

    public abstract String getName();

    protected abstract Sprite createSprite(RenderContext context, float width, float height);

    protected void addSprite(RenderContext context, String name, float width, float height) {
        Sprite sprite = createSprite(context, width, height);
        // Buffers first, because Sprite.draw does nothing without them.
        sprite.initBuffers();
        sprite.setProgram(program);
        sprite.setMatrices(projection, view);
        entries.put(name, new Entry(sprite));
        names.add(name);
    }

    protected final Sprite spriteNamed(String name) {
        Entry entry = entries.get(name);
        return entry == null ? null : entry.sprite;
    }

    protected final String lastName() {
        return names.isEmpty() ? null : names.get(names.size() - 1);
    }

    public int getSpriteCount() {
        return names.size();
    }

    public String getSpriteName(int index) {
        return names.get(index);
    }

    /** Puts the sprite right of {@code ref}, edge to edge; without one, at the origin. */
    protected final void placeBeside(String name, RelativePosition where, String ref) {
        // name must already be added, and an unknown ref counts as none. With ref at x 1 and width
        // 2, and this sprite's width 4, x = 1 + (2 + 4) / 2 = 4.
        Entry entry = entries.get(name);
        Entry other = ref == null ? null : entries.get(ref);
        if (other == null) {
            entry.x = 0.0f;
            entry.y = 0.0f;
        } else {
            entry.x = other.x + (other.sprite.getWidth() + entry.sprite.getWidth()) / 2.0f;
            entry.y = other.y;
        }
    }

    /** Puts the sprite at {@code offset} from {@code ref}; without one, from the origin. */
    protected final void placeFrom(String name, ScrollItem offset, String ref) {
        Entry entry = entries.get(name);
        Entry other = ref == null ? null : entries.get(ref);
        // With ref at (1, 2) and offset (0.5, -1), the sprite lands at (1.5, 1).
        entry.x = (other == null ? 0.0f : other.x) + offset.x;
        entry.y = (other == null ? 0.0f : other.y) + offset.y;
    }

    protected final void setObjectDepth(float z) {
        depth = z;
        hasDepth = true;
    }

    public void setSpriteDepth(String name, float z) {
        Entry entry = entries.get(name);
        // An unknown name throws NullPointerException.
        entry.z = z;
        entry.hasZ = true;
    }

    /** The object's depth, or its first sprite's where the object has none of its own. */
    public float getDepth() {
        // With no depth of its own and a first sprite at z -5, this gives -5; with neither, 0.
        if (hasDepth || names.isEmpty()) {
            return depth;
        }
        Entry first = entries.get(names.get(0));
        return first.hasZ ? first.z : depth;
    }

    public void setSpriteTextures(String name, String... textures) {
        Entry entry = entries.get(name);
        // Keeps the varargs array itself for reloading.
        entry.textures = textures;
        entry.sprite.allocTextures(textures);
    }

    /** Loads again every texture that the sprites hold. */
    void reloadTextures() {
        for (Entry entry : entries.values()) {
            // Skips sprites whose names unload cleared.
            if (entry.textures != null) {
                entry.sprite.allocTextures(entry.textures);
            }
        }
    }

    protected void setProgram(int program) {
        this.program = program;
        // Sprites added later take the program in addSprite.
        for (Entry entry : entries.values()) {
            entry.sprite.setProgram(program);
        }
    }

    public int getProgram() {
        return program;
    }

    /** The program GL draws with now. */
    public int getActiveProgram() {
        return Sprite.activeProgram();
    }

    protected void setUniform1f(String name, float value) {
        // Acts on whichever program GL has in use, not necessarily this one; an unknown name gives
        // location -1, which GL ignores.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), value);
    }

    protected void setUniform3f(String name, float x, float y, float z) {
        GLES20.glUniform3f(GLES20.glGetUniformLocation(program, name), x, y, z);
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    protected void setOffsets(float x, float y) {
        // Place and offset add up in draw, so a layer's place and a tilt offset move its sprites
        // together.
        placeX = x;
        placeY = y;
    }

    public void setMatrices(float[] projection, float[] view) {
        // The arrays are kept, not copied, so later writes into them reach every sprite without
        // another call.
        this.projection = projection;
        this.view = view;
        for (Entry entry : entries.values()) {
            entry.sprite.setMatrices(projection, view);
        }
    }

    /** Called for each sprite once it is placed, before its uniforms are set. */
    protected void updateSprite(String name) {
    }

    /** Called for each sprite before it draws. */
    protected void applyUniforms(String name) {
    }

    public void draw() {
        for (String name : names) {
            Entry entry = entries.get(name);
            Sprite sprite = entry.sprite;
            // Reset, then translate, on every frame, so transforms never pile up; entry (4, 0),
            // place (1, 0), offset (0.2, 0.1) and depth -10 give (5.2, 0.1, -10).
            sprite.resetModelMatrix();
            sprite.translate(entry.x + placeX + offsetX, entry.y + placeY + offsetY, entry.hasZ ? entry.z : depth);
            // Called after translating, so a subclass can add rotation or scale for this frame.
            updateSprite(name);
            applyUniforms(name);
            sprite.draw();
        }
    }

    /** Frees the sprites' textures; configuring the object loads them again. */
    public void unload() {
        for (Entry entry : entries.values()) {
            entry.sprite.release();
            // Cleared so that reloadTextures skips the sprite until setSpriteTextures runs again.
            entry.textures = null;
        }
    }

    public void release() {
        // Only textures are freed; the sprites and their vertex buffers stay.
        unload();
    }
}
