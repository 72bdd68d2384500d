package com.garviro.providers;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;

import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: getInfo() carries the pose in the output frame, and the projection matrix once per change. */
@RunWith(RobolectricTestRunner.class)
public class TrackingPayloadTest {
  @Test
  public void knownPoseGivesHandComputedValues() throws Exception {
    ArHost app = new ArHost(true);
    GLSurfaceView.Renderer renderer = app.start();
    // A quarter turn about X, (x, y, z, w); the fixed rotation is (0.5, 0.5, 0.5, 0.5) in (w, x, y, z), so
    // fixed * pose = (0, r, r, 0) and the output frame's (w, y, -x, z) is (0, r, -r, 0).
    float r = (float) Math.sqrt(0.5);
    Session.simulate(new Pose(new float[] {1, 2, 3}, new float[] {r, 0, 0, r}), TrackingState.TRACKING, null);
    renderer.onDrawFrame(null);

    JSONArray first = new JSONArray(app.provider.getInfo());
    assertEquals(1 + 7 + 16, first.length());
    assertEquals(5, first.getInt(0));
    double[] expected = {0, r, -r, 0, 1, 2, 3};
    for (int i = 0; i < 7; i++)
      assertEquals(expected[i], first.getDouble(1 + i), 1e-6);

    renderer.onDrawFrame(null);
    JSONArray second = new JSONArray(app.provider.getInfo());
    assertEquals(1, second.getInt(0));
    assertEquals(8, second.length());
  }
}
