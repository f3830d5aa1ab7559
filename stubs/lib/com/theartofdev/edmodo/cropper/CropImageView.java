/*
 * Stand-in for the image cropper library (com.theartofdev.edmodo.cropper), which is not served:
 * only the option values that AddProductActivity passes to CropImage.ActivityBuilder.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape { RECTANGLE }

    public enum Guidelines { OFF }

    /** RESIZE_INSIDE scales the crop down, keeping its aspect ratio, to fit the requested size. */
    public enum RequestSizeOptions { RESIZE_INSIDE }
}
