/*
 * Runs one image pick for an activity that implements UploadCallback. start opens the camera or
 * the gallery under the stored request code, and the activity passes the result to onResult.
 * onResult writes the image to a new cache file and, when upload is set, hands it to uploadAvatar.
 * A failed write is shown through showToast instead.
 */
package com.elvetra.libs.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.elvetra.bibo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or picks one from the gallery, copies it to a file in the cache
 * folder and, when upload is set, hands it to the activity's UploadCallback.uploadAvatar.
 * Request codes 294 (REQUEST_CAMERA) open the camera, anything else the gallery.
 */
public class ImagePicker {
    public static final int REQUEST_GALLERY = 291;
    public static final int REQUEST_CAMERA = 294;

    final Activity activity;
    final int requestCode;
    final boolean upload;

    public ImagePicker(Activity activity, int requestCode, boolean upload) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.upload = upload;
    }

    public void start(Activity activity) {
        Intent intent;
        if (requestCode == REQUEST_CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The camera hands back a small bitmap in the "data" extra, the gallery a content Uri.
     */
    public void onResult(int requestCode, Intent data) {
        // Results for another request code are ignored, and so are results with no data, as after
        // a cancel.
        if (requestCode != this.requestCode || data == null) {
            return;
        }
        // The millisecond time in the name gives each pick its own file instead of overwriting the
        // last one.
        File file = new File(activity.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream output = new FileOutputStream(file);
            // A camera intent without an output Uri returns a thumbnail bitmap in the data extra;
            // when no bitmap is there, the Uri is read as gallery content.
            Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
            } else {
                InputStream input = activity.getContentResolver().openInputStream(data.getData());
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns 0, or -1 at the end of the stream.
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                }
                input.close();
            }
            output.close();
        } catch (Exception e) {
            ((UploadCallback) activity).showToast(activity.getString(R.string.upload_avatar_fail));
            return;
        }
        if (upload) {
            ((UploadCallback) activity).uploadAvatar(new ImageFile(file.getPath()));
        }
    }
}
