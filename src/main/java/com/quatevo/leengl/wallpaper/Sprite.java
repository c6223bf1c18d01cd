/*
 * A unit of drawing: a quad buffer built once by initBuffers, up to two textures loaded from
 * assets, a program, and the shared projection and view. draw returns early until buffers and
 * matrices exist, switches program only when another is current, uploads the MVP, binds each unit
 * that has a texture, points the attributes into the interleaved buffer and draws four vertices.
 * Textures live from allocTextures until release, and allocTextures calls release first.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad drawn as a triangle strip. Each vertex has twelve floats: x y z, unused, r g b a,
 * u v, unused, unused. Textures are ETC1 .pkm assets; texture i is drawn from unit i.
 */
public class Sprite {

    private static final String TAG = "Sprite";
    /**
     * 12 floats of 4 bytes each; within a vertex, position starts at float 0, colour at float 4
     * and texture coordinates at float 8.
     */
    private static final int STRIDE = 12 * 4;
    /** GL_ETC1_RGB8_OES */
    private static final int ETC1_RGB8 = 0x8D64;

    /**
     * Weak, so a sprite does not keep its view alive; once the view is collected, allocTextures
     * loads nothing.
     */
    private final WeakReference<RenderContext> contextRef;
    private final float width;
    private final float height;
    private FloatBuffer vertices;
    private int program;
    /**
     * Empty rather than null, so release and lookups work before any load.
     */
    private int[] textures = new int[0];
    private final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private float[] projection;
    private float[] view;

    public Sprite(RenderContext context, float width, float height) {
        this.contextRef = new WeakReference<>(context);
        this.width = width;
        this.height = height;
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public void initBuffers() {
        float[] data = buildVertices();
        // GL reads vertex data from a direct buffer in native byte order.
        vertices = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound, so later reads start at the first float.
        vertices.put(data).position(0);
    }

    /** Four vertices centred on the origin, white, with the texture upright. */
    protected float[] buildVertices() {
        final float hw = width / 2.0f;
        final float hh = height / 2.0f;
        // The strip order top-left, bottom-left, top-right, bottom-right forms two triangles, with
        // v 0 at the top; width 2 and height 1 put the corners at ±1, ±0.5.
        return new float[] {
            -hw,  hh, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            -hw, -hh, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f,
             hw,  hh, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f,
             hw, -hh, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f
        };
    }

    /** Whether the vertex colours are handed to the program. */
    protected boolean usesColor() {
        return true;
    }

    /**
     * Loads the named ETC1 textures from the assets, replacing those held. A texture that cannot
     * be opened is logged and left out (0), and drawing goes on without it.
     */
    public void allocTextures(String[] assetNames) {
        release();
        RenderContext context = contextRef.get();
        textures = new int[assetNames.length];
        for (int i = 0; i < assetNames.length; i++) {
            // A collected view leaves every slot at 0.
            textures[i] = context == null ? 0 : loadTexture(context.getContext(), assetNames[i]);
        }
    }

    private static int loadTexture(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // The header is six magic bytes, then five big-endian unsigned shorts, as
            // DataInputStream reads them.
            DataInputStream data = new DataInputStream(in);
            byte[] magic = new byte[6];
            data.readFully(magic);
            if (!new String(magic, "US-ASCII").equals("PKM 10")) {
                throw new IOException("not a PKM 10 file");
            }
            int format = data.readUnsignedShort();
            int encodedWidth = data.readUnsignedShort();
            int encodedHeight = data.readUnsignedShort();
            int width = data.readUnsignedShort();
            int height = data.readUnsignedShort();
            if (format != 0) {
                throw new IOException("format " + format + " is not ETC1");
            }
            // ETC1 packs each 4x4 block into 8 bytes, sized by the encoded dimensions, so 256x128
            // gives 64 × 32 × 8 = 16384 bytes; a short file makes readFully throw, and the texture
            // comes back as 0.
            byte[] pixels = new byte[(encodedWidth / 4) * (encodedHeight / 4) * 8];
            data.readFully(pixels);
            ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length).order(ByteOrder.nativeOrder());
            buffer.put(pixels).position(0);

            int[] id = new int[1];
            GLES20.glGenTextures(1, id, 0);
            // Binding also leaves this texture bound on the active unit.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
            // Only level 0 is uploaded, so a mipmap filter would leave the texture incomplete;
            // linear needs no mipmaps.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Clamping also lets non-power-of-two sizes draw under OpenGL ES 2.0.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // GL gets the real width and height; the encoded dimensions only size the data.
            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1_RGB8, width, height, 0, pixels.length, buffer);
            Log.d(TAG, "texture " + name + " loaded, " + width + "x" + height);
            return id[0];
        } catch (IOException e) {
            Log.w(TAG, "texture " + name + " cannot be opened: " + e.getMessage());
            return 0;
        }
    }

    /** The texture drawn from the given unit, 0 for none. */
    protected int textureForUnit(int unit) {
        // Units beyond the loaded textures give 0.
        return unit < textures.length ? textures[unit] : 0;
    }

    /** The texture loaded at the given index, 0 for none. */
    final int textureAt(int index) {
        // A negative index also gives 0.
        return index >= 0 && index < textures.length ? textures[index] : 0;
    }

    public void setProgram(int program) {
        this.program = program;
    }

    /** The program GL draws with now. */
    public int getCurrentProgram() {
        return activeProgram();
    }

    static int activeProgram() {
        int[] current = new int[1];
        // Asks GL for its current program on every call.
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, current, 0);
        return current[0];
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    public void resetModelMatrix() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }

    public float[] getModelMatrix() {
        return modelMatrix;
    }

    public void setMatrices(float[] projection, float[] view) {
        this.projection = projection;
        this.view = view;
    }

    public void draw() {
        if (vertices == null || projection == null || view == null) {
            return;
        }
        // GL keeps the last program in use, so it is switched only when another is current.
        if (getCurrentProgram() != program) {
            GLES20.glUseProgram(program);
        }
        Matrix.multiplyMM(mvpMatrix, 0, view, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, mvpMatrix, 0);
        // OpenGL ES 2.0 requires transpose to be false; the matrix is already column-major.
        GLES20.glUniformMatrix4fv(getUniformLocation("u_MVPMatrix"), 1, false, mvpMatrix, 0);

        for (int unit = 0; unit < 2; unit++) {
            int texture = textureForUnit(unit);
            // A unit whose texture is 0 is not touched and keeps whatever was bound to it.
            if (texture != 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                // Tells sampler u_Texture0 or u_Texture1 which unit to read.
                GLES20.glUniform1i(getUniformLocation("u_Texture" + unit), unit);
            }
        }

        int position = GLES20.glGetAttribLocation(program, "a_Position");
        // The buffer's position picks the first float read for each attribute, and STRIDE steps to
        // the next vertex.
        vertices.position(0);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, STRIDE, vertices);
        GLES20.glEnableVertexAttribArray(position);
        int texCoord = GLES20.glGetAttribLocation(program, "a_TexCoord");
        vertices.position(8);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, STRIDE, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Skipped when a subclass turns colour off, or when the program has no a_Color and the
        // lookup gives -1.
        int color = usesColor() ? GLES20.glGetAttribLocation(program, "a_Color") : -1;
        if (color >= 0) {
            vertices.position(4);
            GLES20.glVertexAttribPointer(color, 4, GLES20.GL_FLOAT, false, STRIDE, vertices);
            GLES20.glEnableVertexAttribArray(color);
        }
        // Four strip vertices make the quad's two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Frees the textures; the quad stays, and allocTextures can load new ones. */
    public void release() {
        if (textures.length > 0) {
            // glDeleteTextures ignores 0, so slots that failed to load need no filtering.
            GLES20.glDeleteTextures(textures.length, textures, 0);
        }
        // Emptied so that a second release deletes nothing.
        textures = new int[0];
    }

    final float getWidth() {
        return width;
    }

    final float getHeight() {
        return height;
    }
}
