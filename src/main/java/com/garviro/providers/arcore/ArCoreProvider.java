/*
 * Connects page scripts to ARCore tracking through a polling bridge. The constructor checks ARCore
 * availability and, when it is available, creates an ArCoreHandler on the UI thread. start()
 * registers this object as the handler's listener and posts the resume to the main looper. From
 * then on, render-thread callbacks store the latest pose and queue projection matrices, barcodes
 * and markers under this object's lock. Each getInfo() call drains at most one queued barcode and
 * one queued matrix into a JSON array that opens with a bit-flag word. stop() unregisters the
 * listeners, posts the pause and clears the cached state.
 */
package com.garviro.providers.arcore;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.UiThread;

import com.garviro.commons.maths.QuaternionF;
import com.garviro.providers.BarcodeListener;
import com.garviro.providers.MarkerListener;
import com.garviro.providers.PoseListener;
import com.garviro.providers.ProjectionMatrixListener;
import com.garviro.providers.arcore.helpers.ArCoreHandler;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.ar.core.Pose;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.M)
public class ArCoreProvider implements PoseListener, BarcodeListener, ProjectionMatrixListener, MarkerListener {
  private static final JSONArray EMPTY_POSE_PAYLOAD = new JSONArray();
  /**
   * Scratch buffers reused by each createPosePayload call; vec7 itself is returned, so its
   * contents change on the next call.
   */
  private final float[] vec7 = new float[7];
  private final float[] vec4 = new float[4];
  private final float[] vec4_2 = new float[4];
  /**
   * Composes a quarter turn about Y with a quarter turn about Z, applied to every camera rotation
   * before it is sent.
   */
  private final float[] FIXED_ROTATION = QuaternionF.multiply(QuaternionF.fromAxisAngle(new float[] {0, 1, 0}, (float) Math.PI / 2),
                                                              QuaternionF.fromAxisAngle(new float[] {0, 0, 1}, (float) Math.PI / 2));

  /**
   * Fixed at construction; when false, mHandler and mArCoreHandler stay null and every guarded
   * method returns immediately.
   */
  private final boolean isAvailable;

  static class Payload {
    /**
     * Flag bits are 1, 2, 4 and 8; OR-ing them into the leading word tells the reader which
     * sections follow.
     */
    static int POSE_REF = (int)Math.pow(2, 0);
    static int BARCODE_REF = (int)Math.pow(2, 1);
    static int PROJ_MAT_REF = (int)Math.pow(2, 2);
    static int IMAGE_REF = (int)Math.pow(2, 3);

    static int DATA_SIZE = 1;
    static int POSE_SIZE = 7;
    static int BARCODE_SIZE = 1;
    static int PROJ_MAT_SIZE = 16;
    static int IMAGE_SIZE = 1;
  }

  private Handler mHandler;
  private ArCoreHandler mArCoreHandler;

  private Pose mPose;
  /**
   * Filled by callbacks on the GL render thread and drained by getInfo on the JavaScript bridge
   * thread, so all access goes through this object's lock.
   */
  private Queue<Barcode> mBarcodes = new LinkedList<>();
  private Queue<float[]> mProjectionMatrices = new LinkedList<>();
  private Queue<ArCoreHandler.Marker> mMarkers = new LinkedList<>();

  static {
    for (int i = 0; i < Payload.POSE_SIZE; i++)
      try {
        EMPTY_POSE_PAYLOAD.put(i, null);
      } catch (JSONException e) {
        e.printStackTrace();
      }
  }

  @UiThread
  public ArCoreProvider(Context context, ViewGroup cameraContainerView) {
    isAvailable = ArCoreHandler.checkAvailability(context);

    if (!isAvailable) {
      return;
    }

    // The handler is bound to the main looper, so resume and pause run on the UI thread, whichever
    // thread the script call arrives on.
    mHandler = new Handler(Looper.getMainLooper());

    mArCoreHandler = new ArCoreHandler(context);
    mArCoreHandler.onCreate(cameraContainerView, true /* draw background */);
  }

  @JavascriptInterface
  public boolean checkAvailability() {
    return isAvailable;
  }

  @JavascriptInterface
  public void start() {
    if (!isAvailable) {
      return;
    }

    // Listeners are registered before the resume is posted, so the first rendered frame already
    // reaches this object.
    mArCoreHandler.addPoseListener(this);
    mArCoreHandler.addBarcodeListener(this);
    mArCoreHandler.addProjectionMatrixListener(this);
    mArCoreHandler.addMarkerListener(this);

    mHandler.post(mArCoreHandler::onResume);
  }

  @JavascriptInterface
  public synchronized void stop() {
    if (!isAvailable) {
      return;
    }

    mArCoreHandler.removePoseListener(this);
    mArCoreHandler.removeBarcodeListener(this);
    mArCoreHandler.removeProjectionMatrixListener(this);
    mArCoreHandler.removeMarkerListener(this);

    // The pause only runs later on the main thread, but the cached state is cleared now; the next
    // getInfo returns "[0]" until fresh callbacks arrive.
    mHandler.post(mArCoreHandler::onPause);

    mPose = null;
    mBarcodes.clear();
    mProjectionMatrices.clear();
    mMarkers.clear();
  }

  @JavascriptInterface
  public String getInfo() {
    return createPayload();
  }

  @JavascriptInterface
  public void enableBarcodeScanner() {
    if (!isAvailable) {
      return;
    }

    mArCoreHandler.enableBarcodeScanner();
  }

  @JavascriptInterface
  public void disableBarcodeScanner() {
    if (!isAvailable) {
      return;
    }

    mArCoreHandler.disableBarcodeScanner();
  }

  @Override
  public synchronized void onNewPose(Pose pose) {
    // Only the latest pose is kept and each frame overwrites it, unlike matrices and barcodes,
    // which queue up.
    mPose = pose;
  }

  @Override
  public synchronized void onNewProjectionMatrix(float[] projectionMatrix) {
    mProjectionMatrices.add(projectionMatrix);
  }

  @Override
  public synchronized void onMarkerDetected(ArCoreHandler.Marker marker, Pose pose) {
    // The marker's center pose is dropped; only the marker is queued.
    mMarkers.add(marker);
  }

  @Override
  public synchronized void onBarcodeDetected(Barcode barcode) {
    mBarcodes.add(barcode);
  }

  /**
   * Example: with a pose and one queued matrix but no barcode, data is 1|4 = 5 and the array holds
   * 1 + 7 + 16 = 24 entries. A barcode adds its displayValue string between the pose and the
   * matrix.
   */
  private synchronized String createPayload() {
    int data = 0;

    LinkedList<Object> buffer = new LinkedList<>();

    // The pose is not cleared after it is read, so each call repeats the latest pose until a newer
    // one or stop().
    if (mPose != null) {
      data |= Payload.POSE_REF;
      for (float val : createPosePayload())
        buffer.add(val);
    }

    if (mBarcodes.size() != 0) {
      data |= Payload.BARCODE_REF;
      // Only one barcode leaves per call; the rest wait for later getInfo calls.
      buffer.add(mBarcodes.poll().displayValue);
    }

    if (mProjectionMatrices.size() != 0) {
      data |= Payload.PROJ_MAT_REF;
      for (float val : mProjectionMatrices.poll())
        buffer.add(val);
    }

    // The flag word goes first, once all sections are known, so the reader can decode in the fixed
    // order pose, barcode, matrix.
    buffer.addFirst(data);

    return new JSONArray(buffer).toString();
  }

  /**
   * Fills vec7 with a rotation as (w, x, y, z) followed by the translation (tx, ty, tz); the
   * caller copies the values out before the buffer is reused.
   */
  private float[] createPosePayload() {
    mPose.getRotationQuaternion(vec4, 0);

    // ARCore hands back (x, y, z, w), while QuaternionF works in (w, x, y, z).
    QuaternionF.xyzw2wxyz(vec4_2, vec4); // (x, y, z, w) -> (w, x, y, z)
    QuaternionF.multiply(vec4, FIXED_ROTATION, vec4_2);
    // Remaps the rotated axes: the output x takes the product's component 2, and the output y
    // takes the negated component 1.
    vec4_2[0] = vec4[0];       // w
    vec4_2[1] = vec4[2];       // x
    vec4_2[2] = -vec4[1];      // y
    vec4_2[3] = vec4[3];       // z

    System.arraycopy(vec4_2, 0, vec7, 0, 4);
    // Translation lands at offsets 4 to 6, after the four rotation components.
    mPose.getTranslation(vec7, 4);

    return vec7;
  }
}
