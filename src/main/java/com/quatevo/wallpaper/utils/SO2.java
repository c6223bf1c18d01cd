package com.quatevo.wallpaper.utils;

import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.wallpaper.nature.sprites.StaticLayer;

/**
 * A 10 by 10 static layer with no texture until selectTexture runs. It draws at z = -10, in front
 * of SO1.
 */
public class SO2 extends StaticLayer {

    public SO2(RenderContext context, int programId) {
        super(context, 10f, 10f);
        this.initBuffers();
        this.setProgram(programId);
    }

    public static void render(SO2 layer) {
        if (layer != null)
            layer.draw3();
    }

    /**
     * Allocates one of two textures depending on whether the name contains a given substring; a
     * null name throws NullPointerException.
     */
    public void selectTexture(String texture) {
        if (texture.contains(TextTransform.transform(""))) {
            this.allocTextures(new String[]{TextTransform.transform("")});
        } else {
            this.allocTextures(new String[]{TextTransform.transform("")});
        }
    }

    public void draw3() {
        this.resetModelMatrix();
        this.translate(0, 0, -10);
        this.draw();
    }

}
