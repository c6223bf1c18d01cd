/*
 * Plain sprite that overrides usesColor to return false; otherwise it behaves as the base Sprite.
 */
package com.quatevo.wallpaper.nature.sprites;

import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.Sprite;

public class StaticLayer extends Sprite
{
	public StaticLayer(RenderContext context, float width, float height)
	{
		super(context, width, height);
	}

	@Override
	protected boolean usesColor()
	{
		return false;
	}
}
