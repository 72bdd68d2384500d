/*
 * Checks that the bridge registered on the WebView supplies a provider at the default SDK level
 * and none when the level is forced below 23.
 */
package com.garviro.providers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The WebView holds the bridge, which has a provider from API 23 on. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
  @Test
  public void providerFromApi23On() {
    assertNotNull(new ArHost(true).provider);
  }

  @Test
  public void noProviderBelowApi23() {
    int sdk = Build.VERSION.SDK_INT;
    // SDK_INT is a static final field, so it is changed by reflection, and the finally block
    // restores it for later tests in the same process.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
    try {
      assertNull(new ArHost(true).provider);
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }
}
