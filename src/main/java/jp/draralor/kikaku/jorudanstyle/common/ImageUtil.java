package jp.draralor.kikaku.jorudanstyle.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * Bitmap helpers.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Size in pixels of a drawable resource as it is decoded for this screen, without decoding the
     * pixels.
     * @return x = width, y = height
     */
    public static Point ImageGetSize(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * Decodes a drawable resource and scales it to exactly width x height pixels.
     */
    public static Bitmap ImageResize(Resources res, int resId, int width, int height) {
        Bitmap src = BitmapFactory.decodeResource(res, resId);
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Shrinks a bitmap, keeping its aspect ratio, so that it fits in maxWidth x maxHeight. A
     * bitmap that already fits is returned as it is.
     */
    public static Bitmap ImageResizeAspectFit(Bitmap src, int maxWidth, int maxHeight) {
        int width = src.getWidth();
        int height = src.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return src;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int dstWidth = Math.max(1, Math.round(width * scale));
        int dstHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
    }
}
