package com.google.android.gms.vision.barcode;

/** Stand-in for Play Services vision's Barcode: the text of a decoded code. */
public class Barcode {
  public String displayValue;
}
