// Stand-in for the Android Image Cropper library (not served): picks an image with the system
// picker and crops its centre to the asked aspect ratio.
package com.theartofdev.edmodo.cropper;

/** The crop view's settings that a caller may choose. */
public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
