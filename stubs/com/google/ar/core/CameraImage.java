package com.google.ar.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Stand-in for the camera image that ARCore hands out: a Bitmap as YUV_420_888, its chroma neutral. */
class CameraImage extends Image {
  private final int mWidth;
  private final int mHeight;
  private final Plane[] mPlanes;
  private final long mTimestamp = System.nanoTime();

  CameraImage(Bitmap bitmap) {
    mWidth = bitmap.getWidth();
    mHeight = bitmap.getHeight();
    int[] pixels = new int[mWidth * mHeight];
    bitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
    byte[] luminance = new byte[pixels.length];
    for (int i = 0; i < pixels.length; i++)
      luminance[i] = (byte) ((299 * Color.red(pixels[i]) + 587 * Color.green(pixels[i]) + 114 * Color.blue(pixels[i])) / 1000);
    int chromaWidth = (mWidth + 1) / 2;
    byte[] chroma = new byte[chromaWidth * ((mHeight + 1) / 2)];
    Arrays.fill(chroma, (byte) 128);
    mPlanes = new Plane[] {new CameraPlane(luminance, mWidth), new CameraPlane(chroma, chromaWidth), new CameraPlane(chroma, chromaWidth)};
  }

  @Override public int getFormat() { return ImageFormat.YUV_420_888; }
  @Override public int getWidth() { return mWidth; }
  @Override public int getHeight() { return mHeight; }
  @Override public long getTimestamp() { return mTimestamp; }
  @Override public int getTransform() { return 0; }
  @Override public int getScalingMode() { return 0; }
  @Override public Plane[] getPlanes() { return mPlanes; }
  /**
   * Does nothing here, whereas closing an ARCore camera image releases it back to ARCore.
   */
  @Override public void close() {}

  private static class CameraPlane extends Plane {
    private final byte[] mData;
    private final int mRowStride;

    CameraPlane(byte[] data, int rowStride) {
      mData = data;
      mRowStride = rowStride;
    }

    @Override public int getRowStride() { return mRowStride; }
    @Override public int getPixelStride() { return 1; }
    @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(mData).asReadOnlyBuffer(); }
  }
}
