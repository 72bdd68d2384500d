package com.garviro.providers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garviro.providers.arcore.ArCoreProvider;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** Plays the app's part for the example and the tests: a device, a WebView, a camera container and the GL thread. */
public class ArHost {
  public final FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
  public final ArCoreProvider provider;

  public ArHost(boolean arCoreInstalled) {
    Context context = RuntimeEnvironment.getApplication();
    if (arCoreInstalled) {
      PackageInfo arCore = new PackageInfo();
      // The ArCoreApk stub looks for this package, so installing it makes checkAvailability true.
      arCore.packageName = "com.google.ar.core";
      shadowOf(context.getPackageManager()).installPackage(arCore);
    }
    WebView webView = new WebView(context);
    // The bridge registers itself on the WebView; the result is reached through the WebView only.
    new ProvidersJsInterface(webView, container);
    // As a page's script: the object registered under __nativeProviders.
    ProvidersJsInterface bridge = (ProvidersJsInterface) shadowOf(webView).getJavascriptInterface(ProvidersJsInterface.INTERFACE_NAME);
    provider = bridge.getArCoreProvider();
  }

  /** The page's start(), the 200 ms before the session resumes, and a new 1080x1920 surface. */
  public GLSurfaceView.Renderer start() throws Exception {
    provider.start();
    // The session resumes 200 ms after start on the main looper, so earlier frames report nothing.
    idle(200);
    GLSurfaceView.Renderer renderer = renderer(container);
    // No GL context under Robolectric, so the renderer gets null GL arguments.
    renderer.onSurfaceCreated(null, null);
    // Portrait, aspect 1080/1920 = 0.5625.
    renderer.onSurfaceChanged(null, 1080, 1920);
    return renderer;
  }

  public static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** The renderer of the GLSurfaceView in the container, which a GL thread would call. */
  public static GLSurfaceView.Renderer renderer(ViewGroup container) throws Exception {
    // Private GLSurfaceView field; child 0 of the container must be the camera view.
    Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
    field.setAccessible(true);
    return (GLSurfaceView.Renderer) field.get(container.getChildAt(0));
  }

  /** A tracked camera at the origin, looking at image (or with no image yet). */
  public static void lookAt(Bitmap image) {
    // Identity rotation; the quaternion is in (x, y, z, w) order.
    Session.simulate(new Pose(new float[3], new float[] {0, 0, 0, 1}), TrackingState.TRACKING, image);
  }

  public static Bitmap qrCode(String text) throws Exception {
    BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
    Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < 240; y++)
      for (int x = 0; x < 240; x++)
        bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
    return bitmap;
  }
}
