package com.quatevo.wallpaper.nature.sprites;

import android.graphics.RectF;

import com.quatevo.leengl.math.ScrollItem;
import com.quatevo.leengl.wallpaper.MultiTextureSprite;
import com.quatevo.leengl.wallpaper.RenderContext;

public class CornerSprite extends MultiTextureSprite
{
    /** The current offset of this sprite from its base x/y position. */
    private ScrollItem offset = new ScrollItem();
    /** The base x position */
    private float baseX = 0.0f;
    /** The base y position */
    private float baseY = 0.0f;
    /** The current x position */
    private float x;
    /** The current y position */
    private float y;
    /** The size of the corner drawing unit */
    private float unitSize;

    public CornerSprite(RenderContext context, float size, int program, float baseX, float baseY)
    {
        super(context, size, size);
        this.baseX = baseX;
        x = baseX;
        this.baseY = baseY;
        y = baseY;
        // One tenth of the sprite width, the step used by setCorner. Example: size 2.0 gives 0.2
        // per tile.
        unitSize = getSize().x / 10;

        initBuffers();
        setProgram(program);

        allocTextures(new String[]{"Settings.pkm", "Settings_alpha.pkm"});
        // The color texture goes to unit 0 and its alpha texture to unit 1.
        bindTextureToUnit(0, 0);
        bindTextureToUnit(1, 1);
    }

    public void setOffsetX(float offsetX)
    {
        offset.x = offsetX;
        // Only a horizontal offset is kept; any vertical offset is cleared.
        offset.y = 0.0f;
    }

    /**
     * Left corners negate baseX and bottom corners negate baseY. An unknown name leaves x and y
     * unchanged; a null name throws.
     */
    public void setCorner(String corner, int tilesX, int tilesY)
    {
        // Place the sprite at the chosen corner, shifted by whole units
        if( corner.equals("topleft") ) {
        	x = -baseX + (tilesX * unitSize);
        	y = baseY + (tilesY * unitSize);
        }
        if( corner.equals("topright") ) {
        	x = baseX + (tilesX * unitSize);
        	y = baseY + (tilesY * unitSize);
        }
        if( corner.equals("bottomleft") ) {
			x = -baseX + (tilesX * unitSize);
			y = -baseY + (tilesY * unitSize);
        }
        if( corner.equals("bottomright") ) {
			x = baseX + (tilesX * unitSize);
			y = -baseY + (tilesY * unitSize);
        }
    }

	/**
	 * Tests whether this sprite's tappable area contains the specified
	 * coordinates relative to sprite's position (in world units).
	 *
	 * @param pos
	 *            Tap position relative to sprite's position (in world units).
	 * @return True if tap is inside sprite.
	 */
	public boolean containsPoint(ScrollItem pos)
	{
		if(pos == null)
			return false;

        // Translate the touched point by the scaled sprite position
        ScrollItem p = new ScrollItem();
        // The sprite position is scaled by 0.35 before subtracting, e.g. x = 2 moves the test
        // origin by 0.7.
        final float xOffset = 0.35f;
        final float yOffset = 0.35f;
        p.x = pos.x - (x * xOffset);
        p.y = pos.y - (y * yOffset);

		// Padded sprite bounds (the points are centered around the origin)
		RectF scaledRect = new RectF();
        // Enlarges the hit area by 0.1 world units on every side.
        float padding = 0.1f;
		scaledRect.left = -(getSize().x / 2f + padding);
		scaledRect.right = getSize().x / 2f + padding;
		scaledRect.top = -(getSize().y / 2f + padding);
		scaledRect.bottom = getSize().y / 2f + padding;

		// Check if rect contains point
		return scaledRect.contains(p.x, p.y);
	}

    @Override
    protected float[] buildVertices()
    {
        // The quad is centered on the origin, which the bounds in containsPoint rely on.
        final float hw = getSize().x / 2.0f;
        final float hh = getSize().y / 2.0f;
        // Four corner vertices of twelve floats each
		float[] vertices = {
            -hw,   hh,  1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f, 0.0f, Float.NaN, Float.NaN,
            -hw,  -hh,  1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, 0.75f, 0.0f, 1.0f, Float.NaN, Float.NaN,
             hw,   hh,  1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, 0.75f, 1.0f, 0.0f, Float.NaN, Float.NaN,
             hw,  -hh,  1.0f, Float.NaN, 1.0f, 1.0f, 1.0f, 0.75f, 1.0f, 1.0f, Float.NaN, Float.NaN
		};
        return vertices;
    }

	public void render()
	{
        // Reset first so translations don't pile up from one frame to the next.
        resetModelMatrix();
        // Translate to specified relative position
        translate(offset.x + x, offset.y + y, -4.0f);
		// Finally draw
		draw();
	}
}
