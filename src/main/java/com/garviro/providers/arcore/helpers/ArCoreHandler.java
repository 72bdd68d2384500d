/*
 * Runs an ARCore session behind a GLSurfaceView that it adds to a caller-supplied container.
 * onCreate must come first, because it builds the rotation helper, the optional background
 * renderer and the barcode scanner, which the later calls use. onResume creates the surface view
 * and the session when missing, configures the session (including an augmented-image database
 * built from the registered markers) and resumes it after a 200 ms delay. onPause cancels that
 * delay, pauses, closes the session on a new thread and removes the surface view. On each frame
 * the GL thread renders the camera background, feeds the barcode scanner when enabled, and tells
 * listeners about projection-matrix changes, the camera pose and tracked marker images.
 */
package com.garviro.providers.arcore.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.garviro.providers.BarcodeListener;
import com.garviro.providers.MarkerListener;
import com.garviro.providers.PoseListener;
import com.garviro.providers.ProjectionMatrixListener;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.AugmentedImageDatabase;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.M)
public class ArCoreHandler {
  private Context mContext;

  /**
   * Written on the main thread by onResume and onPause and read on the GL render thread, hence
   * volatile.
   */
  private volatile Session mSession;
  private Config mConfig;

  private BackgroundRenderer mBackgroundRenderer;
  private DisplayRotationHelper mDisplayRotationHelper;
  private GLSurfaceView mSurfaceView;
  private ViewGroup mCameraContainerView;

  private ArCoreBarcodeScanner mBarcodeScanner;

  private boolean isBarcodeScannerEnabled;

  /**
   * -1 means the GL surface has not yet produced a texture. Whichever of surface creation and
   * session creation happens second hands the texture name to the session.
   */
  private int mCameraTexture = -1;
  /**
   * Set when a new session is built, because its Config and image database belong to that session
   * and must be rebuilt.
   */
  private boolean shouldConfigureSession = false;

  private List<PoseListener> mPoseListeners = new CopyOnWriteArrayList<>();
  private List<ProjectionMatrixListener> mProjectionMatrixListeners = new CopyOnWriteArrayList<>();
  private List<MarkerListener> mMarkerListeners = new CopyOnWriteArrayList<>();
  /**
   * Keyed by asset path, which is also the image name in the database, so getName() on a tracked
   * image maps back here.
   */
  private Map<String, Marker> mMarkers = new HashMap<>();

  /**
   * Becomes true only once the delayed session.resume() has succeeded; until then the renderer
   * only clears the screen.
   */
  private volatile boolean mIsResumed = false;
  /**
   * The no-arg Handler binds to the looper of the thread that constructs this object.
   */
  private final Handler mHandler = new Handler();

  public ArCoreHandler(Context context) { mContext = context; }

  public static boolean checkAvailability(Context context) {
    // Only the installed-and-supported state counts; every other availability state yields false.
    return ArCoreApk.getInstance().checkAvailability(context) == ArCoreApk.Availability.SUPPORTED_INSTALLED;
  }

  /**
   * When drawCamera is false, no background renderer exists and onSurfaceCreated generates a bare
   * texture for the camera instead.
   */
  public void onCreate(@NonNull ViewGroup cameraContainerView, boolean drawCamera) {
    if (drawCamera)
      mBackgroundRenderer = new BackgroundRenderer();
    mCameraContainerView = cameraContainerView;
    mDisplayRotationHelper = new DisplayRotationHelper(mContext);
    mBarcodeScanner = new ArCoreBarcodeScanner(mContext);
  }

  public void onResume() {
    // Returns early once an earlier resume has completed; the flag is set inside the delayed task,
    // not here.
    if (mIsResumed) {
      return;
    }

    if (mSurfaceView == null) {
      createSurfaceView();
    }

    if (mSession == null) {
      try {
        // Session construction failures become unchecked exceptions on the caller's thread.
        mSession = new Session(mContext);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      // If the GL surface already exists, its texture is bound now; otherwise onSurfaceCreated
      // binds it later.
      if (mCameraTexture != -1)
        mSession.setCameraTextureName(mCameraTexture);
      shouldConfigureSession = true;
    }

    if (shouldConfigureSession) {
      configureSession();
      shouldConfigureSession = false;
    }

    // Resume the session after a short delay
    mHandler.postDelayed(() -> {
      // Runs 200 ms later on mHandler's thread. If the camera is unavailable, the session is
      // dropped, so a later onResume builds a new one, and the exception is thrown on that thread.
      try {
        mSession.resume();
        mIsResumed = true;
      } catch (CameraNotAvailableException e) {
        mSession = null;
        throw new RuntimeException("Camera not available. Please restart the app.");
      }
    }, 200);

    // The view and the rotation helper resume at once, before the session; frames drawn in the
    // meantime stop at the mIsResumed check.
    mSurfaceView.onResume();
    mDisplayRotationHelper.onResume();
  }

  public void onPause() {
    // Cancels a resume still waiting on its delay, so pausing within 200 ms never lets
    // session.resume() run afterwards.
    mHandler.removeCallbacksAndMessages(null);
    if (mSession == null) {
      return;
    }

    // Cleared first so the render thread stops using the session before it is paused and closed.
    mIsResumed = false;

    mDisplayRotationHelper.onPause();

    mSurfaceView.onPause();
    mSession.pause();

    // Close the session on a background thread
    final Session session = mSession;
    // The field is nulled before the close, so the next onResume creates and configures a fresh
    // session; the close itself runs on a new thread.
    mSession = null;
    new Thread(() -> {
      session.close();
    }).start();

    // The view is removed and dropped, so the next onResume creates a new one and onSurfaceCreated
    // produces a new texture.
    if (mCameraContainerView != null && mSurfaceView != null) {
      mCameraContainerView.removeView(mSurfaceView);
      mSurfaceView = null;
    }
  }

  /**
   * Builds a fresh Config for the current session (auto focus, vertical planes, no light
   * estimation) and rebuilds the image database from mMarkers; requires mSession to be non-null.
   */
  private void configureSession() {
    mConfig = new Config(mSession);
    mConfig.setFocusMode(Config.FocusMode.AUTO);
    mConfig.setPlaneFindingMode(Config.PlaneFindingMode.VERTICAL);
    mConfig.setLightEstimationMode(Config.LightEstimationMode.DISABLED);

    setupAugmentedImageDatabase();

    mSession.configure(mConfig);
  }

  public void createSurfaceView() {
    mSurfaceView = new GLSurfaceView(mCameraContainerView.getContext());
    // Keeps the GL context, and with it the camera texture, across onPause of the view.
    mSurfaceView.setPreserveEGLContextOnPause(true);
    mSurfaceView.setEGLContextClientVersion(2);
    // Requests 8 bits each for RGBA, a 16-bit depth buffer and no stencil.
    mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    mSurfaceView.setRenderer(mRenderer);
    mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    mCameraContainerView.addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  /**
   * These callbacks run on the GLSurfaceView render thread, not the thread that calls onResume or
   * onPause.
   */
  private GLSurfaceView.Renderer mRenderer = new GLSurfaceView.Renderer() {
    private final float[] mTmpProjectionMatrix = new float[16];
    // Starts zero-filled, so the first frame's matrix compares unequal and is reported.
    private float[] mProjectionMatrix = new float[16];

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);

      // Use the background renderer's texture, or create one for the camera.
      if (mBackgroundRenderer != null) {
        mBackgroundRenderer.createOnGlThread(mContext);
        mCameraTexture = mBackgroundRenderer.getTextureId();
      }
      else {
        int[] temp = new int[1];
        GLES20.glGenTextures(1, temp, 0);
        mCameraTexture = temp[0];
      }
      // A session created before the surface is given the texture here.
      if (mSession != null)
        mSession.setCameraTextureName(mCameraTexture);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
      mDisplayRotationHelper.onSurfaceChanged(width, height);
      GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

      // Skips all session work until the delayed resume has completed, or after a pause has
      // cleared the session.
      if (mSession == null || !mIsResumed)
        return;

      mDisplayRotationHelper.updateSessionIfNeeded(mSession);

      try {
        // Obtain the current frame from the session.
        mSession.setCameraTextureName(mCameraTexture);
        // update() supplies the newest camera frame, which every step below reads.
        Frame frame = mSession.update();

        if (mBackgroundRenderer != null)
          mBackgroundRenderer.draw(frame);

        // decode barcodes
        if (isBarcodeScannerEnabled)
          mBarcodeScanner.onNewArCoreFrame(frame);

        // Notify listeners when the projection matrix changes
        frame.getCamera().getProjectionMatrix(mTmpProjectionMatrix, 0, 0.1f, 100.0f);

        if (!Arrays.equals(mProjectionMatrix, mTmpProjectionMatrix)) {
          // Cloned so that each notified array stays fixed while mTmpProjectionMatrix is
          // overwritten on later frames; listeners may therefore queue the reference.
          mProjectionMatrix = mTmpProjectionMatrix.clone();
          for (ProjectionMatrixListener listener : mProjectionMatrixListeners) {
            listener.onNewProjectionMatrix(mProjectionMatrix);
          }
        }

        // Notify listeners of the camera pose
        for (PoseListener listener : mPoseListeners) {
          // getPose() is called once per listener, so each listener receives its own Pose object.
          listener.onNewPose(frame.getCamera().getPose());
        }

        // Skip marker detection while tracking is paused.
        if (frame.getCamera().getTrackingState() == TrackingState.PAUSED) {
          // Pose and matrix updates above are still delivered while tracking is paused; only the
          // marker checks are skipped.
          return;
        }

        // Detect markers
        Collection<AugmentedImage> updatedAugmentedImages = frame.getUpdatedTrackables(AugmentedImage.class);

        // Notify marker listeners of tracked images.
        for (AugmentedImage augmentedImage : updatedAugmentedImages) {
          switch (augmentedImage.getTrackingState()) {
          case PAUSED:
            break;

          case TRACKING:
            for (MarkerListener listener : mMarkerListeners) {
              // The image name is the asset path, so the lookup returns the registered Marker,
              // passed along with the image's center pose.
              listener.onMarkerDetected(mMarkers.get(augmentedImage.getName()), augmentedImage.getCenterPose());
            }
            break;

          case STOPPED:
            break;
          }
        }
      } catch (Throwable t) {
        // Any failure on the render thread is rethrown as an unchecked exception that wraps the
        // original.
        throw new RuntimeException("Exception on the OpenGL thread", t);
      }
    }
  };

  /**
   * A marker with an asset path already in the map replaces the earlier one. While not resumed,
   * the change takes effect when onResume next creates a session.
   */
  public void addMarkers(Marker... markers) {
    for (Marker marker : markers)
      mMarkers.put(marker.getAssetsPath(), marker);
    if (mIsResumed)
      configureSession();
  }

  public void removeMarkers(Marker... markers) {
    for (Marker marker : markers)
      mMarkers.remove(marker.getAssetsPath());
    if (mIsResumed)
      configureSession();
  }

  public void removeAllMarkers() {
    mMarkers.clear();
    if (mIsResumed)
      configureSession();
  }

  /**
   * Builds the augmented image database from the registered markers.
   *
   * @return always true.
   */
  private boolean setupAugmentedImageDatabase() {
    AugmentedImageDatabase augmentedImageDatabase = new AugmentedImageDatabase(mSession);

    for (Map.Entry<String, Marker> markerEntry : mMarkers.entrySet()) {
      Marker marker = markerEntry.getValue();

      // With a width, the image is added together with that physical size; a null width adds it
      // without one.
      if (marker.getImageWidth() != null) {
        augmentedImageDatabase.addImage(markerEntry.getKey(), loadBitmap(marker.getAssetsPath()), marker.getImageWidth());
      } else {
        augmentedImageDatabase.addImage(markerEntry.getKey(), loadBitmap(marker.getAssetsPath()));
      }
    }

    mConfig.setAugmentedImageDatabase(augmentedImageDatabase);
    return true;
  }

  /**
   * Loads an augmented image bitmap from the app assets.
   */
  private Bitmap loadBitmap(String path) {
    // The stream is closed on every path; an IOException aborts the whole database build as an
    // unchecked exception.
    try (InputStream is = mContext.getAssets().open(path)) {
      return BitmapFactory.decodeStream(is);
    } catch (IOException e) {
      throw new RuntimeException("IO exception loading augmented image bitmap.", e);
    }
  }

  public void addPoseListener(PoseListener listener) {
    mPoseListeners.add(listener);
  }

  public void removePoseListener(PoseListener listener) {
    mPoseListeners.remove(listener);
  }

  /**
   * The backing list accepts duplicates, so a listener added twice is notified twice per change
   * and needs two removals.
   */
  public boolean addProjectionMatrixListener(ProjectionMatrixListener listener) {
    return mProjectionMatrixListeners.add(listener);
  }

  public boolean removeProjectionMatrixListener(ProjectionMatrixListener listener) {
    return mProjectionMatrixListeners.remove(listener);
  }

  public void addMarkerListener(MarkerListener listener) {
    mMarkerListeners.add(listener);
  }

  public void removeMarkerListener(MarkerListener listener) {
    mMarkerListeners.remove(listener);
  }

  /**
   * Read by the render thread on each frame, so the scanner starts or stops with the next frame
   * drawn.
   */
  public void enableBarcodeScanner() {
    isBarcodeScannerEnabled = true;
  }

  public void disableBarcodeScanner() {
    isBarcodeScannerEnabled = false;
  }

  /**
   * The asset path is both the marker's identity in mMarkers and its image name in the database;
   * the width may be null.
   */
  public static class Marker {
    private String mAssetsPath;
    private Float mImageWidth;

    public Marker(String assetsPath, Float imageWidth) {
      mAssetsPath = assetsPath;
      mImageWidth = imageWidth;
    }

    public String getAssetsPath() {
      return mAssetsPath;
    }

    public Float getImageWidth() {
      return mImageWidth;
    }
  }

  /**
   * Barcode listeners live in the scanner created by onCreate, so onCreate must run before this
   * call.
   */
  public void addBarcodeListener(BarcodeListener listener) {
    mBarcodeScanner.addBarcodeListener(listener);
  }

  public void removeBarcodeListener(BarcodeListener listener) {
    mBarcodeScanner.removeBarcodeListener(listener);
  }
}
