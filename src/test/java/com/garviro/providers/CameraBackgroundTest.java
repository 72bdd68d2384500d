/*
 * A surface turned to landscape must reach the session on the next frame and produce a different
 * projection matrix in getInfo.
 */
package com.garviro.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.opengl.GLSurfaceView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new surface size reaches the session through the next frame and gives a new projection matrix. */
@RunWith(RobolectricTestRunner.class)
public class CameraBackgroundTest {
  @Test
  public void newSurfaceSizeGivesNewMatrix() throws Exception {
    ArHost app = new ArHost(true);
    GLSurfaceView.Renderer renderer = app.start();
    ArHost.lookAt(null);
    renderer.onDrawFrame(null);
    JSONArray portrait = new JSONArray(app.provider.getInfo());

    renderer.onSurfaceChanged(null, 1920, 1080);
    renderer.onDrawFrame(null);
    JSONArray landscape = new JSONArray(app.provider.getInfo());
    // 5 shows the matrix is reported again after the resize.
    assertEquals(5, landscape.getInt(0));
    // Index 8 is the first matrix element, which perspectiveM sets to f / aspect. With the stub's
    // 60° view, f is about 1.732, so 1080/1920 gives about 3.08 and 1920/1080 gives about 0.97.
    assertNotEquals(portrait.getDouble(8), landscape.getDouble(8), 1e-3);
  }
}
