package com.garviro.commons.maths;

/**
 * Quaternion maths on float arrays in (w, x, y, z) order.
 */
public final class QuaternionF {
  private QuaternionF() {}

  /** A unit quaternion rotating by angle radians about axis. */
  public static float[] fromAxisAngle(float[] axis, float angle) {
    // Dividing the sine by the axis length normalises any axis; a zero axis gives NaN.
    float length = (float) Math.sqrt(axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
    float s = (float) Math.sin(angle / 2) / length;
    return new float[] {(float) Math.cos(angle / 2), axis[0] * s, axis[1] * s, axis[2] * s};
  }

  /** The Hamilton product a·b in a new array. */
  public static float[] multiply(float[] a, float[] b) {
    return multiply(new float[4], a, b);
  }

  /** Writes the Hamilton product a·b into out, which may be a or b, and returns out. */
  public static float[] multiply(float[] out, float[] a, float[] b) {
    // Computing all four before writing lets out be a or b.
    float w = a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3];
    float x = a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2];
    float y = a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1];
    float z = a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0];
    out[0] = w;
    out[1] = x;
    out[2] = y;
    out[3] = z;
    return out;
  }

  /** Reorders (x, y, z, w) in into (w, x, y, z) in out. */
  public static void xyzw2wxyz(float[] out, float[] in) {
    // Saving w first and copying downwards lets out be in.
    float w = in[3];
    out[3] = in[2];
    out[2] = in[1];
    out[1] = in[0];
    out[0] = w;
  }
}
