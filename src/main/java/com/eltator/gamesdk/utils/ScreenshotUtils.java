/*
 * Renders the activity's decor view into an ARGB_8888 bitmap the size of the window, inserts a new
 * MediaStore image row, then streams the PNG into that row.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;

/**
 * Saves what the activity shows to the device's album.
 */
public class ScreenshotUtils {

    /**
     * Draws the activity's window into a PNG and inserts it into MediaStore's images.
     *
     * @throws Exception when the window has no size yet or the album refuses the picture
     */
    public static void copytocustompicturelib(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Before the first layout the size is zero and createBitmap would throw, so the size is
        // checked up front.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            throw new IllegalStateException("the window has no size yet");
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps file names distinct between saves.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "eltator_account_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IllegalStateException("the album refused the picture");
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // The quality value has no effect for lossless PNG. try-with-resources closes the
            // stream, which completes the write.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
