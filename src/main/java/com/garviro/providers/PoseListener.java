package com.garviro.providers;

import com.google.ar.core.Pose;

/** Receives the camera pose of each drawn frame. */
public interface PoseListener {
  void onNewPose(Pose pose);
}
