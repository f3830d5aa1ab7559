/*
 * Stand-in for Firebase ML Kit vision (firebase-ml-vision), which is not served: only the entry
 * point that AddProductActivity calls. The barcode decoding is handed to ZXing (com.google.zxing:core).
 */
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;

public class FirebaseVision {
    private static final FirebaseVision INSTANCE = new FirebaseVision();

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionBarcodeDetector getVisionBarcodeDetector() {
        return new FirebaseVisionBarcodeDetector();
    }
}
