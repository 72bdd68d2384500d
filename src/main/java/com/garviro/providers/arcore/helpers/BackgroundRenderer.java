/*
 * Draws the camera feed as a full-screen background. createOnGlThread, which must run first on the
 * GL thread, creates the texture whose id getTextureId exposes and links a pass-through shader
 * program. draw runs once per frame on the same thread. It recomputes texture coordinates when the
 * display geometry has changed, then draws four vertices as a triangle strip. Depth testing and
 * depth writes are off during the draw, so the quad leaves the depth buffer untouched for later
 * content, and both are switched on again afterwards.
 */
package com.garviro.providers.arcore.helpers;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.google.ar.core.Frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the camera image, an external OES texture, on a full-screen quad behind everything else.
 */
public class BackgroundRenderer {
  private static final String VERTEX_SHADER =
      "attribute vec4 a_Position;\n"
      + "attribute vec2 a_TexCoord;\n"
      + "varying vec2 v_TexCoord;\n"
      + "void main() {\n"
      + "  gl_Position = a_Position;\n"
      + "  v_TexCoord = a_TexCoord;\n"
      + "}\n";
  private static final String FRAGMENT_SHADER =
      "#extension GL_OES_EGL_image_external : require\n"
      + "precision mediump float;\n"
      + "varying vec2 v_TexCoord;\n"
      + "uniform samplerExternalOES u_Texture;\n"
      + "void main() {\n"
      + "  gl_FragColor = texture2D(u_Texture, v_TexCoord);\n"
      + "}\n";
  // Triangle strip corners in clip space, and the same corners in display UVs (v grows downwards).
  private static final float[] QUAD_COORDS = {-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f};
  /**
   * Each pair matches the clip-space corner at the same index: the bottom-left corner (-1, -1)
   * takes UV (0, 1) because v grows downwards.
   */
  private static final float[] QUAD_UVS = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

  private FloatBuffer mQuadCoords;
  private FloatBuffer mQuadUvs;
  /**
   * Holds the UVs actually drawn. transformDisplayUvCoords overwrites it from mQuadUvs, which
   * stays the unchanged input.
   */
  private FloatBuffer mQuadTexCoords;
  private int mProgram;
  private int mPositionAttrib;
  private int mTexCoordAttrib;
  /**
   * Stays -1 until createOnGlThread runs.
   */
  private int mTextureId = -1;

  public int getTextureId() {
    return mTextureId;
  }

  /** External textures default to linear filtering and clamped edges, as the camera image needs. */
  public void createOnGlThread(Context context) {
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    mTextureId = textures[0];

    mQuadCoords = floatBuffer(QUAD_COORDS);
    mQuadUvs = floatBuffer(QUAD_UVS);
    // Starts as the plain display UVs, so a frame that reports no geometry change still has usable
    // coordinates.
    mQuadTexCoords = floatBuffer(QUAD_UVS);

    mProgram = GLES20.glCreateProgram();
    GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
    GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
    GLES20.glLinkProgram(mProgram);
    mPositionAttrib = GLES20.glGetAttribLocation(mProgram, "a_Position");
    mTexCoordAttrib = GLES20.glGetAttribLocation(mProgram, "a_TexCoord");
  }

  public void draw(Frame frame) {
    // The camera image's texture coordinates change with the display rotation and size.
    if (frame.hasDisplayGeometryChanged())
      frame.transformDisplayUvCoords(mQuadUvs, mQuadTexCoords);

    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    GLES20.glDepthMask(false);

    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
    GLES20.glUseProgram(mProgram);
    // A stride of 0 means tightly packed float pairs, matching the two components per vertex.
    GLES20.glVertexAttribPointer(mPositionAttrib, 2, GLES20.GL_FLOAT, false, 0, mQuadCoords);
    GLES20.glVertexAttribPointer(mTexCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, mQuadTexCoords);
    GLES20.glEnableVertexAttribArray(mPositionAttrib);
    GLES20.glEnableVertexAttribArray(mTexCoordAttrib);
    // Four strip vertices give two triangles that together cover the whole clip space.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    GLES20.glDisableVertexAttribArray(mPositionAttrib);
    GLES20.glDisableVertexAttribArray(mTexCoordAttrib);

    GLES20.glDepthMask(true);
    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
  }

  private static int loadShader(int type, String code) {
    int shader = GLES20.glCreateShader(type);
    GLES20.glShaderSource(shader, code);
    GLES20.glCompileShader(shader);
    return shader;
  }

  private static FloatBuffer floatBuffer(float[] values) {
    // Client-side vertex arrays are read as raw native memory, so the buffer is direct, in native
    // byte order, and 4 bytes per float. Its position is reset to 0 so GL reads from the first
    // value.
    FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    buffer.put(values).position(0);
    return buffer;
  }
}
