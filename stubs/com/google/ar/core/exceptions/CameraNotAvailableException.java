package com.google.ar.core.exceptions;

/** Stand-in for ARCore's CameraNotAvailableException. */
public class CameraNotAvailableException extends Exception {}
