/*
 * A 10 by 10 static layer with one texture, set up at construction. Each draw resets the model
 * matrix and places it at z = -16, farther back than SO2.
 */
package com.quatevo.wallpaper.utils;

import com.quatevo.leengl.wallpaper.RenderContext;
import com.quatevo.wallpaper.nature.sprites.StaticLayer;

public class SO1 extends StaticLayer {

    public SO1(RenderContext context, int programId) {
        super(context, 10f, 10f);
        this.initBuffers();
        this.allocTextures(new String[]{TextTransform.transform("")});
        this.setProgram(programId);
    }

    public static void render(SO1 layer) {
        if (layer != null)
            layer.draw2();
    }

    public void draw2() {
        // Resetting first keeps translations from piling up across frames.
        this.resetModelMatrix();
        this.translate(0, 0, -16);
        this.draw();
    }

}
