/*
 * Drives ArCoreHandler directly rather than through the bridge. It resumes the handler, takes the
 * renderer by reflection and simulates a frame with an augmented image named marker.png in view. A
 * marker with that name, added afterwards, must reach the listener with the same Marker and Pose
 * objects. Once the marker is removed, further frames must report nothing, even though the image
 * is still in view.
 */
package com.garviro.providers.arcore.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

import com.garviro.providers.ArHost;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Markers added to a running session are reported with their centre pose; removed ones are not. */
@RunWith(RobolectricTestRunner.class)
public class MarkerTest {
  @Test
  public void addedMarkerReportedRemovedNot() throws Exception {
    ArCoreHandler handler = new ArCoreHandler(RuntimeEnvironment.getApplication());
    FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
    handler.onCreate(container, false);
    List<ArCoreHandler.Marker> seen = new ArrayList<>();
    List<Pose> poses = new ArrayList<>();
    handler.addMarkerListener((marker, pose) -> {
      seen.add(marker);
      poses.add(pose);
    });
    handler.onResume();
    // Waits out the delay before the session resumes, as in the host's start.
    ArHost.idle(200);
    GLSurfaceView.Renderer renderer = ArHost.renderer(container);
    renderer.onSurfaceCreated(null, null);
    Pose centre = new Pose(new float[] {0, 0, -1}, new float[] {0, 0, 0, 1});
    // The image is in view before any marker exists, and the stub frame returns it only once its
    // name is in the config's image database.
    Session.simulate(centre, TrackingState.TRACKING, null, new AugmentedImage("marker.png", TrackingState.TRACKING, centre));

    ArCoreHandler.Marker marker = new ArCoreHandler.Marker("marker.png", 0.2f);
    handler.addMarkers(marker);
    renderer.onDrawFrame(null);
    assertEquals(1, seen.size());
    assertSame(marker, seen.get(0));
    // assertSame requires the simulated pose object itself to be passed through, not a copy.
    assertSame(centre, poses.get(0));

    handler.removeMarkers(marker);
    renderer.onDrawFrame(null);
    // The same image is still in view, yet the count stays at one.
    assertEquals(1, seen.size());
  }
}
