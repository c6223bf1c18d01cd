package com.quatevo.wallpaper.nature.scene;

import android.opengl.GLES20;

import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.leengl.wallpaper.Sprite;
import com.quatevo.leengl.wallpaper.SpriteLayer;
import com.quatevo.wallpaper.nature.sprites.StaticSprite;
import com.quatevo.wallpaper.nature.steering.phase.Phase;
import com.quatevo.wallpaper.nature.steering.phase.PhaseController;

/**
 * A concrete layer-sprite that draws the moon and fades it with the phases.
 *
 */
public class MoonLayer extends SpriteLayer {

    private boolean lockedTime, isLarge;

    public MoonLayer(RenderContext context, int program, boolean large, float scale){

        super(program);

        lockedTime = true;
        isLarge = large;

        //instantiate the layers
        float baseRes = large ? 120 : 70;
        float size = baseRes * scale;
        addSprite(context, "moon", size, size);
        alignSprite(lastSpriteName(), RelativePosition.RightOf, null);

        setLayerDepth(-99.0f);

        setSpriteTextures(lastSpriteName(), "" + "", "" + "_alpha.pkm");
        findSprite(lastSpriteName()).bindTextureToUnit(0, 0);
        findSprite(lastSpriteName()).bindTextureToUnit(1, 1);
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

        if(!lockedTime){
            //enabled during twilight, noon and night phases
            enabled = (PhaseController.getCurrent().equals(Phase.twilightPhase) || PhaseController.getCurrent().equals(Phase.noonPhase) || PhaseController.getCurrent().equals(Phase.nightPhase));
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#prepareSprite(java.lang.String)
     */
    @Override
    protected void prepareSprite(String name){

        if(!lockedTime && PhaseController.getCurrent().isTimeBased()){

            if(PhaseController.getCurrent().equals(Phase.twilightPhase)){
                //fade in during twilight
                setFloatUniform("opacity", Math.min(PhaseController.getProgress(0) * 2.6f, 1.0f));
            }
            else if(PhaseController.getCurrent().equals(Phase.nightPhase)){
                //fade out during the night phase
                setFloatUniform("opacity", Math.min((1.0f - PhaseController.getProgress(0)) * 2.6f, 1.0f));
            }
            else{
                setFloatUniform("opacity", 0.0f);
            }

        }
        else{

            setFloatUniform("opacity", 1.0f);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#configure(java.lang.String, boolean)
     */
    @Override
    public void configure(String timeToken, boolean lockedTime){

        this.lockedTime = lockedTime;

        if(lockedTime && !timeToken.equals("night")){
            //this layer stops rendering unless the night token is given
            enabled = false;
        }
        else if(!lockedTime && !PhaseController.getCurrent().equals(Phase.twilightPhase)
                && !PhaseController.getCurrent().equals(Phase.noonPhase)
                && !PhaseController.getCurrent().equals(Phase.nightPhase)){
            //outside of the twilight, noon and night phases the layer is hidden
            enabled = false;
        }
        else{

            enabled = true;
        }
    }

    public StaticSprite findSprite(String name){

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

        //set the offsets for the layout size
        if(isLarge){
            setOffsets(-70.0f, 45.0f);
        }
        else{
            setOffsets(-20.0f, 15.0f);
        }

        //draw sprites at these offsets
        super.draw();
    }

    /*
     * (non-Javadoc)
     * @see com.quatevo.leengl.wallpaper.SpriteLayer#getLayerName()
     */
    @Override
    public String getLayerName(){

        return "Moon";
    }
}
