package com.garviro.providers;

import com.google.android.gms.vision.barcode.Barcode;

/** Receives each barcode decoded from a camera frame. */
public interface BarcodeListener {
  /**
   * Only displayValue is set; called on the thread that decoded the frame.
   */
  void onBarcodeDetected(Barcode barcode);
}
