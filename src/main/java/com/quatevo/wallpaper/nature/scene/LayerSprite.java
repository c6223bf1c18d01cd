/*
 * Frame selection follows the cloud index shifted down by 7, so cloud index 9 picks frame 2; all
 * other behaviour is inherited.
 */
package com.quatevo.wallpaper.nature.scene;

import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.wallpaper.nature.NatureScene;

public class LayerSprite extends SmallCloudLayer
{
    public LayerSprite(final RenderContext context, final NatureScene scene, final int program, final boolean largeLayout, final int cloudIndex, final String givenName) {
        super(context, scene, program, largeLayout, cloudIndex, givenName);
    }
    
    @Override
    protected int getFrameIndex() {
        return this.getCloudIndex() - 7;
    }
}
