/*
 * Builds a Japanese garden backdrop from eight sprites: trees, day gazebo, night gazebo and
 * shrubbery, each drawn as two halves placed side by side, all tinted from the current phase. The
 * constructor only lays the sprites out, and configure reads three visibility flags, loads
 * textures for the visible groups and assigns their texture units. When the default hue is off,
 * update blends the phase colors into hueValues each frame, and prepareSprite sends them with
 * brightness and opacity as shader uniforms. The night gazebo halves sit over the day ones and
 * fade by phase, and draw applies layout-dependent offsets before delegating to SpriteLayer.
 */
package com.quatevo.wallpaper.nature.scene;

import android.opengl.GLES20;

import com.quatevo.leengl.math.ScrollItem;
import com.quatevo.leengl.wallpaper.MultiTextureSprite;
import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.leengl.wallpaper.SpriteLayer;
import com.quatevo.wallpaper.nature.steering.phase.Phase;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;

/**
 * A concrete layer that generates the japanese garden providing in-flight
 * opacity and color changes.
 *
 */
public class JapaneseLayer extends SpriteLayer {

    /**
     * Chooses the sprite size in the constructor and the draw offsets: -7.5 and -8 when true, -4.5
     * and -15 otherwise.
     */
    private boolean largeLayout;
    /**
     * While true, prepareSprite reads the phase colors directly and update leaves hueValues
     * untouched; configure overwrites this flag.
     */
    private boolean useDefaultHue = true;
    /**
     * Red, green and blue tint computed by update and used only when useDefaultHue is false; it
     * stays zero until the first such update.
     */
    private float[] hueValues = new float[3];
    /**
     * Sent unchanged to every sprite as the brightness uniform; only setBrightness changes it.
     */
    private float brightness = 1.0f;

    /**
     * Sprites get positions and depths here but no textures; those are set in configure.
     */
    public JapaneseLayer(RenderContext context, int program, boolean largeLayout){

        super(program);

        this.largeLayout = largeLayout;

        //instantiate the sprites
        float scale = largeLayout ? 30 : 17;
        addSprite(context, "trees1", scale, scale);
        setSpritePosition(lastSpriteName(), largeLayout ? new ScrollItem(-10f, 5.5f) : new ScrollItem(-6f, 2.5f), null);
        // Depths rise in steps of 0.001 from trees at -27.998 to shrubbery at -27.995, giving each
        // group a distinct value just above the middle background's -28.0.
        setSpriteDepth(lastSpriteName(), -27.998f);

        addSprite(context, "trees2", scale, scale);
        alignSprite(lastSpriteName(), RelativePosition.RightOf, "trees1");
        setSpriteDepth(lastSpriteName(), -27.998f);

        scale = largeLayout ? 30 : 17;
        addSprite(context, "gazebo1", scale, scale);
        alignSprite(lastSpriteName(), RelativePosition.RightOf, null);
        setSpriteDepth(lastSpriteName(), -27.997f);

        addSprite(context, "gazebo2", scale, scale);
        alignSprite(lastSpriteName(), RelativePosition.RightOf, "gazebo1");
        setSpriteDepth(lastSpriteName(), -27.997f);

        addSprite(context, "gazebo1_night", scale, scale);
        // The night halves are positioned from gazebo1 with a zero offset, so they overlay the day
        // gazebo and their opacity fades the night look in over it.
        setSpritePosition(lastSpriteName(), ScrollItem.origin(), "gazebo1");
        setSpriteDepth(lastSpriteName(), -27.996f);

        addSprite(context, "gazebo2_night", scale, scale);
        alignSprite(lastSpriteName(), RelativePosition.RightOf, "gazebo1_night");
        setSpriteDepth(lastSpriteName(), -27.996f);

        scale = largeLayout ? 30 : 17;
        addSprite(context, "shrubbery1", scale, scale);
        setSpritePosition(lastSpriteName(), ScrollItem.origin(), null);
        setSpriteDepth(lastSpriteName(), -27.995f);

        addSprite(context, "shrubbery2", scale, scale);
        alignSprite(lastSpriteName(), RelativePosition.RightOf, "shrubbery1");
        setSpriteDepth(lastSpriteName(), -27.995f);
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#createSprite(com.quatevo.leengl.wallpaper.RenderContext, float, float)
     */
    @Override
    protected Sprite createSprite(RenderContext context, float spriteWidth, float spriteHeight) {
        // findSprite casts every sprite to MultiTextureSprite, which holds only because this
        // factory builds that type.
        return new MultiTextureSprite(context, spriteWidth, spriteHeight);
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#update(long, boolean)
     */
    @Override
    public void update(long time, boolean allowChanges){

        // With the default hue on, nothing is computed here, since prepareSprite reads
        // PhaseController.getCurrentColors itself.
        if(!useDefaultHue){
            // Phases that are not time based have no progress to blend over, so their colors are
            // copied as they are.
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

                    // Linear blend from the current phase toward the next: with progress 0.25, c0
                    // 0.8 and c1 0.4, the channel becomes 0.8*0.75 + 0.4*0.25 = 0.7.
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

    	setFloatUniform("brightness", brightness);

        // The night halves are never tinted and carry a phase-driven opacity; all other sprites
        // are fully opaque and tinted.
        if(name.equals("gazebo1_night") || name.equals("gazebo2_night")){

            //white hue color, otherwise look at current phase
        	setVec3Uniform("hueColor", 1.0f, 1.0f, 1.0f);

            //set opacity for night gazebos depending on the current phase
            if(PhaseController.getCurrent().equals(Phase.noonPhase)){

            	setFloatUniform("opacity", 1.0f);
            }
            else if(PhaseController.getCurrent().equals(Phase.twilightPhase)){

            	// Twilight fades the night gazebo in: progress 0.3 gives opacity 0.3.
            	setFloatUniform("opacity", PhaseController.getProgress(0));
            }
            else if(PhaseController.getCurrent().equals(Phase.nightPhase)){

            	// The night phase fades it back out: progress 0.3 gives opacity 0.7.
            	setFloatUniform("opacity", 1.0f - PhaseController.getProgress(0));
            }
            else{

            	// Any other phase hides the night halves entirely, leaving only the day gazebo
            	// visible.
            	setFloatUniform("opacity", 0.0f);
            }
        }
        else{

        	// Reset to 1 for every other sprite, since a uniform keeps its last value and a night
        	// half may have set it lower.
        	setFloatUniform("opacity", 1.0f);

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
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#configure(java.lang.String, boolean)
     */
    @Override
    public void configure(String config, boolean useDefaultHue){

        this.useDefaultHue = useDefaultHue;
        // The config holds three pipe-separated flags in the order gazebo, trees, shrubbery;
        // "true|false|true" shows gazebos and shrubbery and hides trees, and fewer than three
        // parts throws ArrayIndexOutOfBoundsException.
        String[] components = config.split("\\|");
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other text
        // hides the group.
        boolean showGazebo = Boolean.parseBoolean(components[0]);
        boolean showTrees = Boolean.parseBoolean(components[1]);
        boolean showShrubbery = Boolean.parseBoolean(components[2]);

        if(showGazebo){
            //make the gazebos visible
            findSprite("gazebo1").setVisible(true);
            findSprite("gazebo2").setVisible(true);
            findSprite("gazebo1_night").setVisible(true);
            findSprite("gazebo2_night").setVisible(true);

            // Each sprite takes a color texture and a separate alpha texture, set again on every
            // call that shows the group.
            setSpriteTextures("gazebo1", "Objects/Japanese/japanese_gazebo_p1.pkm", "Objects/Japanese/japanese_gazebo_p1_alpha.pkm");
            setSpriteTextures("gazebo2", "Objects/Japanese/japanese_gazebo_p2.pkm", "Objects/Japanese/japanese_gazebo_p2_alpha.pkm");
            setSpriteTextures("gazebo1_night", "Objects/Japanese/japanese_gazebo_night_p1.pkm", "Objects/Japanese/japanese_gazebo_night_p1_alpha.pkm");
            setSpriteTextures("gazebo2_night", "Objects/Japanese/japanese_gazebo_night_p2.pkm", "Objects/Japanese/japanese_gazebo_night_p2_alpha.pkm");

        }
        else{
            //make the gazebos invisible
            findSprite("gazebo1").setVisible(false);
            findSprite("gazebo2").setVisible(false);
            findSprite("gazebo1_night").setVisible(false);
            findSprite("gazebo2_night").setVisible(false);
        }

        if(showTrees){
            //make the trees visible
            findSprite("trees1").setVisible(true);
            findSprite("trees2").setVisible(true);

            setSpriteTextures("trees1", "Objects/Japanese/japanese_blossomed_trees_p1.pkm", "Objects/Japanese/japanese_blossomed_trees_p1_alpha.pkm");
            setSpriteTextures("trees2", "Objects/Japanese/japanese_blossomed_trees_p2.pkm", "Objects/Japanese/japanese_blossomed_trees_p2_alpha.pkm");
        }
        else{
            //make the trees invisible
            findSprite("trees1").setVisible(false);
            findSprite("trees2").setVisible(false);
        }

        if(showShrubbery){
            //make the shrubbery visible
            findSprite("shrubbery1").setVisible(true);
            findSprite("shrubbery2").setVisible(true);

            setSpriteTextures("shrubbery1", "Objects/Japanese/japanese_shrubbery_p1.pkm", "Objects/Japanese/japanese_shrubbery_p1_alpha.pkm");
            setSpriteTextures("shrubbery2", "Objects/Japanese/japanese_shrubbery_p2.pkm", "Objects/Japanese/japanese_shrubbery_p2_alpha.pkm");
        }
        else{

            //make the shrubbery invisible
            findSprite("shrubbery1").setVisible(false);
            findSprite("shrubbery2").setVisible(false);
        }

        //designate textures
        for(int x = 0; x < getSpriteCount(); x++){

            // Runs after all three branches, so only sprites left visible get texture units and
            // hidden groups are skipped.
            String spriteName = getSpriteName(x);

            if(findSprite(spriteName).isVisible()){

                //assign texture units
                findSprite(spriteName).bindTextureToUnit(0, 0);
                findSprite(spriteName).bindTextureToUnit(1, 1);
            }
        }
    }

    public void setBrightness(float brightness){

        this.brightness = brightness;
    }

    public MultiTextureSprite findSprite(String name){

        // Must call super.getSprite, because getSprite is overridden to call this method and would
        // otherwise recurse without end.
        return (MultiTextureSprite)super.getSprite(name);
    }

	/*
	 * (non-Javadoc)
	 * @see com.quatevo.leengl.wallpaper.SpriteLayer#getSprite(java.lang.String)
	 */
    @Override
    public Sprite getSprite(String name) {

        // Routes lookups through findSprite so every sprite comes back already cast to
        // MultiTextureSprite.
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

        //determine offsets given the available space
        float xOff = largeLayout ? -7.5f : -4.5f;
        float yOff = largeLayout ? -8.0f : -15f;

        // Offsets are set before super.draw so the sprites drawn there use them.
        setOffsets(xOff, yOff);

        super.draw();
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#getLayerName()
     */
    @Override
    public String getLayerName(){

        return "Japanese";
    }
}
