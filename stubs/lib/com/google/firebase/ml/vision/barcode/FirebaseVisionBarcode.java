/*
 * Stand-in for Firebase ML Kit vision (firebase-ml-vision), which is not served: a barcode read
 * from an image, with the raw value that BarcodeResultCallback reads.
 */
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {
    private final String rawValue;

    FirebaseVisionBarcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
