/*
 * Static bitmap helpers: a RenderScript blur, a two-pass decode from a content Uri that
 * downsamples by a power of two, rotation by an EXIF orientation code, and tinting a menu icon.
 * The decode opens the Uri twice, so the Uri must be readable more than once.
 */
package evolution.studio.evoclubuserseries.application.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import androidx.core.graphics.drawable.DrawableCompat;

public final class BitmapUtils {

    /**
     * Returns a new bitmap of the same size and config and leaves src unchanged. Every
     * RenderScript object is destroyed after the copy, so each call creates and tears down its own
     * context.
     */
    public static Bitmap blurBitmap(@NonNull Context context, @NonNull Bitmap src, float radius) {
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, src);
        Allocation output = Allocation.createTyped(rs, input.getType());

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);

        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        output.copyTo(result);
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();
        return result;
    }

    public static Bitmap decodeSampledBitmap(@NonNull Context context, @NonNull Uri uri, int reqSize) throws FileNotFoundException {
        ContentResolver contentResolver = context.getContentResolver();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        InputStream boundsStream = contentResolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeQuietly(boundsStream);
        }
        int width = options.outWidth;
        int height = options.outHeight;

        // inSampleSize stays a power of two. Example: a 4000x3000 image with reqSize 1000 halves
        // to 2000x1500 (sample 2). Then width 1000 passes but height 750 fails, so the decode is
        // about 2000x1500.
        int inSampleSize = 1;

        // Keep halving while both halved sides still reach the requested size
        while (((width /= 2) >= reqSize) && ((height /= 2) >= reqSize)) {
            inSampleSize *= 2;
        }

        // Fresh options reset inJustDecodeBounds to false, so the second pass returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        InputStream stream = contentResolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * A null stream, which openInputStream may return, is skipped, and close failures are ignored.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Only the three rotate codes change the image. Flips, normal and any other value return the
     * same bitmap instance. A rotated result is a new, filtered bitmap, with width and height
     * swapped for 90 and 270.
     */
    public static Bitmap rotateBitmap(@NonNull Bitmap bitmap, int orientation) {
        float angle = 0.0F;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90f;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180f;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270f;
                break;
        }
        if (angle != 0.0F) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static void tintMenuIcon(@NonNull MenuItem item, int color) {
        final Drawable normalDrawable = item.getIcon();
        final Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, color);
        item.setIcon(wrapDrawable);
    }
}
