/*
 * Draws a background strip of two side-by-side sprites at depth -28 and tints it by phase.
 * configure assigns textures and texture units to both sprites each time it runs, whatever the
 * time token, and stores the hue mode. When the default hue is off, update blends phase colors
 * into hueValues, and prepareSprite sends brightness and the chosen hue as uniforms before each
 * sprite is drawn.
 */
package com.quatevo.wallpaper.nature.scene;

import android.opengl.GLES20;

import com.quatevo.leengl.math.ScrollItem;
import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.leengl.wallpaper.SpriteLayer;
import com.quatevo.wallpaper.nature.sprites.StaticSprite;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;
import com.quatevo.wallpaper.utils.TextTransform;

/**
 * A concrete layer-sprite that generates the middle background in-flight
 * providing brightness and color changes.
 *
 */
public class MiddleBackgroundLayer extends SpriteLayer {

    /**
     * Selects sprite size 60 or 34 and the vertical draw offset, -15 or -18.
     */
    private boolean largeLayout;
    private boolean useDefaultHue;
    /**
     * Filled by update only when useDefaultHue is false; prepareSprite ignores it otherwise.
     */
    private float[] hueValues;
    /**
     * Starts at 1 and is changed only through setBrightness.
     */
    private float brightness;

    public MiddleBackgroundLayer(RenderContext context, int program, boolean largeLayout){

        super(program);

        useDefaultHue = true;
        hueValues = new float[]{0,0,0};
        brightness = 1.0f;

        this.largeLayout = largeLayout;

        //instantiate the sprites
        float scale = this.largeLayout ? 60 : 34;
        addSprite(context, "1", scale, scale);
        // Sprite "1" anchors at the origin and sprite "2" is aligned to its right, so the two
        // halves join into one strip.
        setSpritePosition(lastSpriteName(), ScrollItem.origin(), null);

        addSprite(context, "2", scale, scale);
        alignSprite(lastSpriteName(), RelativePosition.RightOf, "1");

        // A slightly lower depth value than the garden sprites, which start at -27.998.
        setLayerDepth(-28.0f);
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
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#update(long, boolean)
     */
    @Override
    public void update(long time, boolean allowChanges){

        // Nothing is computed with the default hue, because prepareSprite then reads the phase
        // colors directly.
        if(!useDefaultHue){
            if(!PhaseController.getCurrent().isTimeBased()){
                //simply copy the current colors
                float[] c0 = PhaseController.getCurrentColors();

                for(int i = 0; i < 3; i++){

                    hueValues[i] = c0[i];
                }
            }
            else{
                //calculate a progress value and interpolate
                float progress = PhaseController.getProgress(0);
                float[] c0 = PhaseController.getCurrentColors();
                float[] c1 = PhaseController.getColors(PhaseController.getCurrent().next());

                for(int i = 0; i < 3; i++){

                    // Blends current toward next phase colors: progress 0.5 with channels 0.2 and
                    // 0.6 gives 0.2*0.5 + 0.6*0.5 = 0.4.
                    hueValues[i] = (c0[i] * (1.0f - progress)) + (c1[i] * progress);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#prepareSprite(java.lang.String)
     */
    @Override
    protected void prepareSprite(String name){

    	// No opacity uniform is set here, so this layer sends only brightness and hue.
    	setFloatUniform("brightness", brightness);

        if(useDefaultHue){
            //apply the current phase colors if default tint is applied

            float[] c = PhaseController.getCurrentColors();
            setVec3Uniform("hueColor", c[0], c[1], c[2]);
        }
        else{
            //apply the interpolated values based on the times of day
            setVec3Uniform("hueColor", hueValues[0], hueValues[1], hueValues[2]);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#configure(java.lang.String, boolean)
     */
    @Override
    public void configure(String timeToken, boolean useDefaultHue){

        this.useDefaultHue = useDefaultHue;

        // One base path serves both sprites; only the number suffix differs.
        String basePath = TextTransform.transform("");

        for(int x = 0; x < getSpriteCount(); x++){

        	String spriteName = getSpriteName(x);

            //assign the textures of this sprite
            setSpriteTextures(spriteName, basePath + (x + 1) + "", basePath + (x + 1) + "_alpha.pkm");

            //assign texture units
            findSprite(spriteName).bindTextureToUnit(0, 0);
            findSprite(spriteName).bindTextureToUnit(1, 1);
        }
    }

    /**
     * Sets the brightness value of the layer.
     */
    public void setBrightness(float brightness){

        this.brightness = brightness;
    }

    public StaticSprite findSprite(String name){

        // Calls super.getSprite because getSprite is overridden to call this method; the cast
        // holds since createSprite builds StaticSprite.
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

        if(getActiveProgram() != getProgram()){
            //activate this layer's program
            GLES20.glUseProgram(getProgram());
        }

        // The strip stays at horizontal offset 0 and is lowered by 15 or 18 depending on layout.
        float xOff = 0;
        float yOff = largeLayout ? -15 : -18;

        setOffsets(xOff, yOff);

        super.draw();
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#getLayerName()
     */
    @Override
    public String getLayerName(){

        return "MiddleBackground";
    }
}
