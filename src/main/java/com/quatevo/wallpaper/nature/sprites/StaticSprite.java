/*
 * Multi-texture sprite that overrides usesColor to return false; the far background scene builds
 * its sprite from it.
 */
package com.quatevo.wallpaper.nature.sprites;

import com.quatevo.leengl.wallpaper.MultiTextureSprite;
import com.quatevo.leengl.wallpaper.RenderContext;

public class StaticSprite extends MultiTextureSprite
{
	public StaticSprite(RenderContext context, float width, float height)
	{
		super(context, width, height);
	}

	@Override
	protected boolean usesColor()
	{
		return false;
	}
}
