package com.google.ar.core.exceptions;

/** Stand-in for ARCore's NotYetAvailableException: the frame has no camera image yet. */
public class NotYetAvailableException extends Exception {}
