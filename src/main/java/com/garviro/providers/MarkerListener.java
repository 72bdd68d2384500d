package com.garviro.providers;

import com.garviro.providers.arcore.helpers.ArCoreHandler;
import com.google.ar.core.Pose;

/** Receives each tracked marker with the pose of its centre. */
public interface MarkerListener {
  /**
   * marker is the instance given to addMarkers, not a copy.
   */
  void onMarkerDetected(ArCoreHandler.Marker marker, Pose pose);
}
