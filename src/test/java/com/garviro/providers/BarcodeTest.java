/*
 * Shows a QR code to the simulated camera and checks that its text appears in getInfo only while
 * the scanner is enabled.
 */
package com.garviro.providers;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A QR code in view reaches getInfo() while the scanner is enabled, and not after. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
  @Test
  public void codeReportedOnlyWhileEnabled() throws Exception {
    ArHost app = new ArHost(true);
    GLSurfaceView.Renderer renderer = app.start();
    ArHost.lookAt(ArHost.qrCode("room 42"));
    app.provider.enableBarcodeScanner();
    renderer.onDrawFrame(null);
    JSONArray enabled = new JSONArray(app.provider.getInfo());
    assertEquals(1 | 2 | 4, enabled.getInt(0));
    // Index 8 follows the flag and the seven pose values.
    assertEquals("room 42", enabled.getString(8));

    app.provider.disableBarcodeScanner();
    renderer.onDrawFrame(null);
    // With the scanner off and the matrix already sent, only flag 1 remains, as on any later
    // frame.
    assertEquals(1, new JSONArray(app.provider.getInfo()).getInt(0));
  }
}
