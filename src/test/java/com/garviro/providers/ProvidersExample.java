/*
 * Runs the library the way an app and its page would: check availability, start, draw frames under
 * a simulated pose, enable scanning with a QR code in view, turn the surface, then stop. getInfo
 * is printed at each step.
 */
package com.garviro.providers;

import android.opengl.GLSurfaceView;

import com.garviro.providers.arcore.ArCoreProvider;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library as an app and its page use it, on a device with ARCore; it prints each getInfo(). */
@RunWith(RobolectricTestRunner.class)
public class ProvidersExample {
  @Test
  public void run() throws Exception {
    ArHost app = new ArHost(true);
    ArCoreProvider arCore = app.provider;
    System.out.println("checkAvailability() = " + arCore.checkAvailability());

    GLSurfaceView.Renderer glThread = app.start();

    // The camera stands 1.6 m up, turned a quarter about the vertical axis.
    Pose pose = new Pose(new float[] {0.2f, 1.6f, -0.5f}, new float[] {0f, 0.70710677f, 0f, 0.70710677f});
    Session.simulate(pose, TrackingState.TRACKING, null);
    // The first frame reports the pose and the projection matrix.
    glThread.onDrawFrame(null);
    System.out.println("getInfo() = " + arCore.getInfo());
    // The second frame repeats only the pose, because the matrix has not changed.
    glThread.onDrawFrame(null);
    System.out.println("getInfo() = " + arCore.getInfo());

    arCore.enableBarcodeScanner();
    Session.simulate(pose, TrackingState.TRACKING, ArHost.qrCode("https://example.com/room/42"));
    glThread.onDrawFrame(null);
    System.out.println("getInfo() with a QR code in view = " + arCore.getInfo());

    // The new surface size yields a new matrix, so this frame reports it again.
    glThread.onSurfaceChanged(null, 1920, 1080);
    glThread.onDrawFrame(null);
    System.out.println("getInfo() after a turn to landscape = " + arCore.getInfo());

    arCore.stop();
    // Lets queued main-thread work from stop() run before the views in the container are counted.
    ArHost.idle(10);
    System.out.println("after stop(): getInfo() = " + arCore.getInfo() + ", views in the container: " + app.container.getChildCount());
  }
}
