package com.garviro.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start adds the camera view and resumes the session 200 ms later; stop removes and clears it all. */
@RunWith(RobolectricTestRunner.class)
public class StartStopTest {
  @Test
  public void startThenStop() throws Exception {
    ArHost app = new ArHost(true);
    ArHost.lookAt(ArHost.qrCode("code"));
    app.provider.enableBarcodeScanner();
    app.provider.start();
    // One ms short of the resume delay: the view exists, the session has not resumed.
    ArHost.idle(199);
    assertTrue(app.container.getChildAt(0) instanceof GLSurfaceView);
    GLSurfaceView.Renderer renderer = ArHost.renderer(app.container);
    renderer.onSurfaceCreated(null, null);
    renderer.onDrawFrame(null);
    assertEquals("session not resumed yet", "[0]", app.provider.getInfo());

    // Two frames, the second on a new surface, queue two barcodes and two matrices; getInfo takes one of each.
    ArHost.idle(1);
    renderer.onDrawFrame(null);
    renderer.onSurfaceChanged(null, 1080, 1920);
    renderer.onDrawFrame(null);
    assertEquals(1 | 2 | 4, new JSONArray(app.provider.getInfo()).getInt(0));

    app.provider.stop();
    ArHost.idle(1);
    assertEquals(0, app.container.getChildCount());
    assertEquals("[0]", app.provider.getInfo());

    // A stop within the 200 ms leaves no camera view and no session to resume.
    app.provider.start();
    app.provider.stop();
    // Long enough for a resume that stop had not cancelled to run.
    ArHost.idle(200);
    assertEquals(0, app.container.getChildCount());
  }
}
