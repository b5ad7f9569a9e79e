/*
 * Lets ImagePicker reach its activity: one method hands over the image and one shows a message.
 */
package com.elvetra.libs.picker;

/**
 * Implemented by the Activity that starts an ImagePicker: receives the picked image and messages.
 */
public interface UploadCallback {
    void uploadAvatar(ImageFile image);

    void showToast(String message);
}
