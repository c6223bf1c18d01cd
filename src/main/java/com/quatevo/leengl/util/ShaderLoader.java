/*
 * Builds a GL program from two raw text resources: each is read as UTF-8, compiled and attached,
 * and then the program is linked. Compile and link failures are only logged, and the ids are
 * returned anyway, so a caller can get a program that does not draw. GLES20 calls act on the
 * context current on the calling thread, so this must run on the GL thread.
 */
package com.quatevo.leengl.util;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compiles and links GLSL programs kept in res/raw.
 */
public final class ShaderLoader {

    private static final String TAG = "ShaderLoader";

    public static int loadProgram(Context context, int vertexRawId, int fragmentRawId) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, read(context, vertexRawId)));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, read(context, fragmentRawId)));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "program does not link: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "shader does not compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static String read(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // An unreadable resource is a hard failure here, not just a log entry.
            throw new IllegalStateException("shader resource " + rawId + " cannot be read", e);
        }
    }
}
