package com.quatevo.wallpaper.nature.scene;

import android.opengl.GLES20;

import com.quatevo.leengl.math.ScrollItem;
import com.quatevo.leengl.solar.ItemScroller;
import com.quatevo.leengl.wallpaper.MultiTextureSprite;
import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.leengl.wallpaper.SpriteLayer;
import com.quatevo.wallpaper.nature.NatureScene;
import com.quatevo.wallpaper.nature.steering.phase.Phase;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;

import java.lang.ref.WeakReference;

/**
 * A layer drawing a large cloud built from two sprites. Its offsets are
 * looked up from the scene through the item scroller on every draw.
 *
 */
public class LargeCloudLayer extends SpriteLayer {

    private boolean useDefaultHue;
    private float[] hueValues;
    private String timeOfDay;
    private WeakReference<NatureScene> sceneRef;
    private int cloudIndex;
    private String variantName;

    /**
     * Constructor
     * @param context
     * @param scene
     * @param program
     * @param largeLayout
     * @param cloudIndex the index of the cloud, used for defining the right sprite path or animation frame. Resource paths are one-based, frames are zero based.
     * @param givenName the name used to look up the offsets of this drawable
     */
    public LargeCloudLayer(RenderContext context, NatureScene scene, int program, boolean largeLayout, int cloudIndex, String givenName){

    	super(program);

        useDefaultHue = true;
        hueValues = new float[]{0,0,0};
        timeOfDay = "";
        sceneRef = new WeakReference<>(scene);
        this.cloudIndex = cloudIndex;
        variantName = givenName;

        //instantiate the sprites
        float scale = largeLayout ? 63 : 38;
        String cloudTexture = "Clouds/large_cloud" + cloudIndex + "";

        for(int x = 0; x < 2; x++){

        	addSprite(context, Integer.toString(x+1), scale, scale);
        	alignSprite(lastSpriteName(), RelativePosition.RightOf, x == 0 ? null : Integer.toString(x));
        	setSpriteTextures(lastSpriteName(), cloudTexture + (x+1) + "", cloudTexture + (x+1) + "_alpha.pkm");
        	findSprite(lastSpriteName()).bindTextureToUnit(0, 0);
        	findSprite(lastSpriteName()).bindTextureToUnit(1, 1);
        }

        //nudge cloud to the correct layer
        setLayerDepth(-50.0f - ((float)cloudIndex/100));
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#createSprite(com.quatevo.leengl.wallpaper.RenderContext, float, float)
     */
    @Override
    protected Sprite createSprite(RenderContext context, float spriteWidth, float spriteHeight) {

        return new MultiTextureSprite(context, spriteWidth, spriteHeight);
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#update(long, boolean)
     */
    @Override
    public void update(long time, boolean allowChanges){

        if(!useDefaultHue){
            if(!PhaseController.getCurrent().isTimeBased()){
                //simply copy the colors
                float[] c0 = PhaseController.getCurrent().equals(Phase.noonPhase) ? PhaseController.getCurrentColors() : new float[]{1,1,1};

                for(int i = 0; i < 3; i++){

                    hueValues[i] = c0[i];
                }

            }
            else if(PhaseController.getCurrent().equals(Phase.twilightPhase) || PhaseController.getCurrent().equals(Phase.nightPhase)){

                //calculate a progress value and interpolate
                float progress = PhaseController.getProgress(0);
                float[] c0 = PhaseController.getCurrentColors();
                float[] c1 = new float[]{1, 1, 1};

                if(PhaseController.getCurrent().equals(Phase.twilightPhase)){
                    c0 = new float[]{1, 1, 1};
                    c1 = PhaseController.getColors(PhaseController.getCurrent().next());
                }

                for(int i = 0; i < 3; i++){

                    hueValues[i] = (c0[i] * (1.0f - progress)) + (c1[i] * progress);
                }
            }
            else{

                hueValues = new float[]{1,1,1};
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#prepareSprite(java.lang.String)
     */
    @Override
    protected void prepareSprite(String name){

    	setFloatUniform("brightness", 1.0f);

        if(useDefaultHue){
            float[] c = new float[]{1,1,1};

            if(timeOfDay.equals("night")){
                //use the current phase colors
                c = PhaseController.getCurrentColors();
            }

            setVec3Uniform("hueColor", c[0], c[1], c[2]);
        }
        else{
            setVec3Uniform("hueColor", hueValues[0], hueValues[1], hueValues[2]);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#configure(java.lang.String, boolean)
     */
    @Override
    public void configure(String timeToken, boolean useDefaultHue){

        this.timeOfDay = timeToken;
        this.useDefaultHue = useDefaultHue;
    }

    public MultiTextureSprite findSprite(String name){

        return (MultiTextureSprite)super.getSprite(name);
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

        //acquire the correct offsets based on the cloud index
        ScrollItem offsets = ItemScroller.getItem(variantName, sceneRef.get(), cloudIndex - 1);

        //determine offsets given the available space
        float xOff = offsets.x;
        float yOff = offsets.y;

        //set the calculated offsets
        setOffsets(xOff, yOff);
        super.draw();
    }

    @Override
    public void release() {

        sceneRef.clear();

        super.release();
    }

    @Override
    public String getLayerName(){

        return "LargeCloud" + cloudIndex;
    }
}
