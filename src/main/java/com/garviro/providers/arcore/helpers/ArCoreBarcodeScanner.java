/*
 * Decodes barcodes from ARCore frames with ZXing and passes each result to registered listeners.
 * Each frame's camera image has its Y plane copied into a byte array, wrapped as a luminance
 * source and decoded by one MultiFormatReader. The decoded text is put in a Barcode and the same
 * instance goes to every listener. Listeners sit in a copy-on-write list, so adding or removing
 * one while a frame is dispatched does not disturb that loop.
 */
package com.garviro.providers.arcore.helpers;

import android.content.Context;
import android.media.Image;

import com.garviro.providers.BarcodeListener;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.ar.core.Frame;
import com.google.ar.core.exceptions.NotYetAvailableException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decodes barcodes from the luminance (Y) plane of ARCore camera images with ZXing.
 */
public class ArCoreBarcodeScanner {
  private final MultiFormatReader mReader = new MultiFormatReader();
  private final List<BarcodeListener> mBarcodeListeners = new CopyOnWriteArrayList<>();

  public ArCoreBarcodeScanner(Context context) {}

  /** Decodes the frame's camera image on the calling thread; frames without an image or a code are skipped. */
  public void onNewArCoreFrame(Frame frame) {
    String text;
    try (Image image = frame.acquireCameraImage()) {
      Image.Plane luminance = image.getPlanes()[0];
      ByteBuffer buffer = luminance.getBuffer();
      // The image is closed when the try block ends, so its bytes are copied out first and
      // decoding happens inside the block.
      byte[] data = new byte[buffer.remaining()];
      buffer.get(data);
      // The row stride is passed as the data width, and the crop at (0, 0) keeps the image width.
      // With width 640 and stride 704, each row spans 704 bytes and only the first 640 are read,
      // so row padding is skipped.
      PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, luminance.getRowStride(), image.getHeight(),
                                                                     0, 0, image.getWidth(), image.getHeight(), false);
      text = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
    } catch (NotYetAvailableException | ReaderException e) {
      // A frame with no camera image yet, or with no readable code, notifies no listener.
      return;
    }

    Barcode barcode = new Barcode();
    barcode.displayValue = text;
    for (BarcodeListener listener : mBarcodeListeners)
      listener.onBarcodeDetected(barcode);
  }

  public void addBarcodeListener(BarcodeListener listener) {
    mBarcodeListeners.add(listener);
  }

  public void removeBarcodeListener(BarcodeListener listener) {
    mBarcodeListeners.remove(listener);
  }
}
