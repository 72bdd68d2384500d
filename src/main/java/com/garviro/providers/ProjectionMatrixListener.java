package com.garviro.providers;

/** Receives the camera projection matrix whenever it changes. */
public interface ProjectionMatrixListener {
  /**
   * Sixteen floats in column-major order, as OpenGL matrices are laid out.
   */
  void onNewProjectionMatrix(float[] projectionMatrix);
}
