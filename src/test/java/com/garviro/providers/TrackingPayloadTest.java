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

/** getInfo() carries the pose in the output frame, and the projection matrix once per change. */
@RunWith(RobolectricTestRunner.class)
public class TrackingPayloadTest {
  @Test
  public void knownPoseGivesHandComputedValues() throws Exception {
    ArHost app = new ArHost(true);
    GLSurfaceView.Renderer renderer = app.start();
    // A sixth of a turn about X, (s, 0, 0, c) in (x, y, z, w). The fixed rotation is (0.5, 0.5, 0.5, 0.5) in
    // (w, x, y, z), so fixed * pose = (a, b, b, a) with a = (c - s) / 2 and b = (c + s) / 2, and the output
    // frame's (w, y, -x, z) is (a, b, -b, a).
    float s = 0.5f;
    float c = (float) Math.sqrt(0.75);
    Session.simulate(new Pose(new float[] {1, 2, 3}, new float[] {s, 0, 0, c}), TrackingState.TRACKING, null);
    renderer.onDrawFrame(null);

    JSONArray first = new JSONArray(app.provider.getInfo());
    // Flag, four rotation and three translation values, and the 16-float matrix.
    assertEquals(1 + 7 + 16, first.length());
    assertEquals(5, first.getInt(0));
    // s = 0.5, c ≈ 0.8660: a ≈ 0.1830, b ≈ 0.6830.
    float a = (c - s) / 2;
    float b = (c + s) / 2;
    // The translation passes through unchanged.
    double[] expected = {a, b, -b, a, 1, 2, 3};
    for (int i = 0; i < 7; i++)
      assertEquals(expected[i], first.getDouble(1 + i), 1e-6);

    renderer.onDrawFrame(null);
    JSONArray second = new JSONArray(app.provider.getInfo());
    // Same surface, same matrix: pose only, eight entries.
    assertEquals(1, second.getInt(0));
    assertEquals(8, second.length());
  }
}
