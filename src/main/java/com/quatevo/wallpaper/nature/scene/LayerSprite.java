package com.quatevo.wallpaper.nature.scene;

import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.wallpaper.nature.NatureScene;

public class LayerSprite extends SmallCloudLayer
{
    public LayerSprite(final RenderContext renderContext, final NatureScene natureScene, final int n, final boolean b, final int n2, final String s) {
        super(renderContext, natureScene, n, b, n2, s);
    }
    
    @Override
    protected int getFrameIndex() {
        // Cloud index 7 maps to frame 0, so indices below 7 give negative frames.
        return this.getCloudIndex() - 7;
    }
}
