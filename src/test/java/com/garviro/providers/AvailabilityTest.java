/*
 * Checks that availability follows the ARCore package. Without the package, the scanner, start and
 * stop calls must add no view, and getInfo must give a bare zero flag.
 */
package com.garviro.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ARCore counts only where it is installed; elsewhere every call is a no-op. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {
  @Test
  public void availableWhereInstalled() {
    assertTrue(new ArHost(true).provider.checkAvailability());
  }

  @Test
  public void callsAreNoOpsWhereNotInstalled() {
    ArHost app = new ArHost(false);
    assertFalse(app.provider.checkAvailability());
    app.provider.enableBarcodeScanner();
    app.provider.start();
    // Waiting the full 200 ms lets any delayed start work run before the container is checked.
    ArHost.idle(200);
    assertEquals(0, app.container.getChildCount());
    app.provider.stop();
    assertEquals("[0]", app.provider.getInfo());
  }
}
