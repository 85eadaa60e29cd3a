/*
 * A small stand-in for the simplecropimage library activity CropImage, which is not served here.
 * It crops the image at "image-path" to the centred "aspectX":"aspectY" rectangle, writes it back
 * there as JPEG and returns RESULT_OK with "image-path"; it uses no resources.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;

public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    /**
     * The library's activity shows the image with a crop box for the user to move and resize
     * before saving. This stub crops the centred region at once, with no screen shown, and keeps
     * the whole image when either aspect value is missing or zero.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
        try {
            Bitmap source = BitmapFactory.decodeFile(path);
            if (source == null) {
                throw new IllegalArgumentException("Cannot decode image " + path);
            }
            int width = source.getWidth();
            int height = source.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                width = Math.min(source.getWidth(), source.getHeight() * aspectX / aspectY);
                height = Math.min(source.getHeight(), width * aspectY / aspectX);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            FileOutputStream out = new FileOutputStream(path);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            Intent result = new Intent();
            result.putExtra(IMAGE_PATH, path);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            Log.e("CropImage", "Crop failed: " + e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
