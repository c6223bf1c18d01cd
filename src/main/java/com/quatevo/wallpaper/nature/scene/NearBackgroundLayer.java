/*
 * Draws a grass foreground of four sprites in a row at depth -5. configure turns the layer on or
 * off and, when on, loads each sprite's numbered grass texture pair and assigns texture units.
 * draw does nothing while the layer is off, and no per-sprite uniforms are set.
 */
package com.quatevo.wallpaper.nature.scene;

import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.leengl.wallpaper.SpriteLayer;
import com.quatevo.wallpaper.nature.sprites.StaticSprite;

/**
 * A concrete layer-sprite used to generate a grass-filled foreground.
 *
 */
public class NearBackgroundLayer extends SpriteLayer {

    /**
     * Picks sprite size 4.8 or 2.6 and vertical offset -3.9 or -3.5.
     */
    private boolean isLarge;

    public NearBackgroundLayer(RenderContext context, int program, boolean isLarge){

        super(program);

        this.isLarge = isLarge;

        //instantiate the sprites
        float scale = isLarge ? 4.8f : 2.6f;
        for(int x = 0; x < 4; x++){

            addSprite(context, Integer.toString(1 + x), scale, scale);
            // Names run "1" to "4"; Integer.toString(x) is the previous sprite's name, so x = 1
            // aligns "2" right of "1".
            alignSprite(lastSpriteName(), RelativePosition.RightOf, x == 0 ? null : Integer.toString(x));
        }

        setLayerDepth(-5.0f);
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#createSprite(com.quatevo.leengl.wallpaper.RenderContext, float, float)
     */
    @Override
    protected Sprite createSprite(RenderContext context, float spriteWidth, float spriteHeight) {

        return new StaticSprite(context, spriteWidth, spriteHeight);
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#prepareSprite(java.lang.String)
     */
    @Override
    protected void prepareSprite(String name){}

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#configure(java.lang.String, boolean)
     */
    @Override
    public void configure(String timeToken, boolean showGrass){

    	// The showGrass flag alone decides enabled; the time token is ignored.
    	enabled = showGrass;

        if(enabled){

            for(int x = 0; x < getSpriteCount(); x++){

            	String spriteName = getSpriteName(x);
                // Textures load only while shown, again on each such call; index 0 uses suffix 1
                // and index 3 uses suffix 4.
                setSpriteTextures(spriteName, "Background/near_grass_p" + (x + 1) + "", "Background/near_grass_p" + (x + 1) + "_alpha.pkm");

                //assign texture units
                findSprite(spriteName).bindTextureToUnit(0, 0);
                findSprite(spriteName).bindTextureToUnit(1, 1);
            }
        }
    }

    public StaticSprite findSprite(String name){

        // Must use super.getSprite because getSprite is overridden to call this method.
        return (StaticSprite)super.getSprite(name);
    }

	/*
	 * (non-Javadoc)
	 * @see com.quatevo.leengl.wallpaper.SpriteLayer#getSprite(java.lang.String)
	 */
    @Override
    public Sprite getSprite(String name) {

        return findSprite(name);
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#draw()
     */
    @Override
    public void draw(){

        // A disabled layer skips program switching, offsets and drawing altogether.
        if(enabled){

            if(getActiveProgram() != getProgram()){
                //activate this layer's program
                GLES20.glUseProgram(getProgram());
            }

            float xOff = 0;
            float yOff = isLarge ? -3.9f : -3.5f;

            setOffsets(xOff, yOff);
            super.draw();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#getLayerName()
     */
    @Override
    public String getLayerName(){

        return "NearBackground";
    }
}
