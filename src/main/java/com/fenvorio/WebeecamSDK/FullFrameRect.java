package com.fenvorio.WebeecamSDK;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * A textured rectangle of the recording surface: the whole surface, or a corner of it (picture-in-picture)
 */
public class FullFrameRect {
    /**
     * Four vertices drawn as a triangle strip; both texture coordinate arrays follow the same
     * order.
     */
    private static final float[] RECTANGLE_COORDS = {
            -1.0f, -1.0f,   // bottom left
            1.0f, -1.0f,   // bottom right
            -1.0f, 1.0f,   // top left
            1.0f, 1.0f,   // top right
    };
    private static final float[] RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };
    // bitmaps are uploaded top row first
    private static final float[] BITMAP_TEX_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };
    private static final FloatBuffer RECTANGLE_BUF = GlUtil.createFloatBuffer(RECTANGLE_COORDS);
    private static final FloatBuffer RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(RECTANGLE_TEX_COORDS);
    private static final FloatBuffer BITMAP_TEX_BUF = GlUtil.createFloatBuffer(BITMAP_TEX_COORDS);
    // share of the surface taken by a corner view and by the watermark
    private static final float CORNER_SCALE = 1f / 3f;
    private static final float LOGO_SCALE = 1f / 5f;
    /**
     * Gap in pixels between a corner view and the surface edge; drawAt turns it into clip units.
     */
    private static final int MARGIN = 16;

    private TextureSource program;
    private ViewMode primaryViewMode = ViewMode.FULL_RECTANGLE_VIEW;
    private ViewMode viewMode = ViewMode.BOTTOM_RIGHT_CORNER;
    /**
     * Defaults until setSize; only the corner margins use them.
     */
    private int width = 640;
    private int height = 480;
    private final float[] mvpMatrix = new float[16];

    public FullFrameRect(TextureSource program) {
        this.program = program;
    }

    public int createTexture() {
        return program.createTextureObject();
    }

    /**
     * Creates a 2D texture holding the bitmap
     */
    public int createBitmapTexture(Bitmap bitmap) {
        // drawAt blends and flips only when the program is of type TEXTURE_2D.
        int textureId = program.createTextureObject();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // Unbinds so later texture calls leave this texture unchanged.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public ViewMode getPrimaryViewMode() {
        return primaryViewMode;
    }

    public void setPrimaryViewMode(ViewMode viewMode) {
        this.primaryViewMode = viewMode;
    }

    /**
     * Size of the surface drawn on, for the corner margins
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the texture where the primary view mode puts it
     */
    public void draw(int textureId, float[] texMatrix) {
        // Primary and secondary views share CORNER_SCALE; in full-rectangle mode no scale is
        // applied.
        drawAt(primaryViewMode, CORNER_SCALE, textureId, texMatrix);
    }

    /**
     * Draws the texture where the secondary view mode puts it
     */
    public void drawSecondary(int textureId, float[] texMatrix) {
        drawAt(viewMode, CORNER_SCALE, textureId, texMatrix);
    }

    /**
     * Blends the watermark into the top right corner
     */
    public void drawLogo(int textureId, float[] texMatrix) {
        drawAt(ViewMode.TOP_RIGHT_CORNER, LOGO_SCALE, textureId, texMatrix);
    }

    private void drawAt(ViewMode mode, float scale, int textureId, float[] texMatrix) {
        // The identity matrix leaves the quad covering the whole surface.
        Matrix.setIdentityM(mvpMatrix, 0);
        if (mode != ViewMode.FULL_RECTANGLE_VIEW) {
            // Clip space is 2 units across, so 16 px on a 640-wide surface is 0.05.
            float marginX = 2f * MARGIN / width;
            float marginY = 2f * MARGIN / height;
            boolean left = mode == ViewMode.TOP_LEFT_CORNER || mode == ViewMode.BOTTOM_LEFT_CORNER;
            boolean top = mode == ViewMode.TOP_LEFT_CORNER || mode == ViewMode.TOP_RIGHT_CORNER;
            // The centre is placed so the scaled edge sits one margin from the surface edge. With
            // scale 1/3 and marginX 0.05, x is 0.6167 and the right edge is 0.95.
            float centerX = (1f - scale - marginX) * (left ? -1f : 1f);
            float centerY = (1f - scale - marginY) * (top ? 1f : -1f);
            // Translate before scale, so the quad shrinks about its own centre and then moves.
            Matrix.translateM(mvpMatrix, 0, centerX, centerY, 0f);
            Matrix.scaleM(mvpMatrix, 0, scale, scale, 1f);
        }
        // Only 2D textures (bitmaps) are alpha-blended and use the top-row-first coordinates;
        // external textures are drawn opaque.
        boolean bitmap = program.getTextureType() == TextureSource.TextureType.TEXTURE_2D;
        if (bitmap) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        program.draw(mvpMatrix, RECTANGLE_BUF, RECTANGLE_COORDS.length / 2, texMatrix,
                bitmap ? BITMAP_TEX_BUF : RECTANGLE_TEX_BUF, textureId);
        if (bitmap) {
            // Blending is turned off again so later draws are not blended.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }
}
