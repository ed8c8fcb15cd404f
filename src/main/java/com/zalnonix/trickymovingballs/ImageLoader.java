/*
 * Decodes a drawable resource, downsampled toward a target box, then scales it to fit inside that
 * box while keeping its aspect ratio. Load first reads only the bounds through GetSize, picks a
 * power-of-two sample size, decodes the image and then calls Resize.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/*
 * This class loads and resizes images
 */
class ImageLoader {
    private final Context context;

    ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Decodes bounds only, so no pixels are allocated; returns null if decoding throws.
     */
    private Point GetSize(int resId) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        Point size;

        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeResource(context.getResources(), resId, options);
            size = new Point(options.outWidth, options.outHeight);
        } catch (Exception e) {
            e.printStackTrace();
            size = null;
        }

        return size;
    }

    Bitmap Load(int resId, int dstWidth, int dstHeight, Point dstSize) {
        Bitmap bitmap;

        Point size = GetSize(resId);
        if (size == null) {
            return null;
        }

        if ((size.x <= 0) || (size.y <= 0)) {
            return null;
        }

        // Downsampling applies only to images wider than 500. div doubles while width/div is at
        // least twice the target width, then likewise for height. Example: 2000x1000 into 400x300
        // gives div 4, so the image is decoded at 500x250.
        int div = 1;

        if (size.x > 500) {
            while ((size.x / div) >= dstWidth * 2) {
                div *= 2;
            }

            while ((size.y / div) >= dstHeight * 2) {
                div *= 2;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = div;
        options.inMutable = true;

        try {
           bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (Exception e) {
           e.printStackTrace();
           return null;
        }

        if (bitmap == null){
           return null;
        }

        // Resize the loaded image.
        bitmap = Resize(bitmap, dstWidth, dstHeight);
        // Passes the final scaled size back to the caller when a Point is supplied.
        if (dstSize != null) {
           dstSize.x = bitmap.getWidth();
           dstSize.y = bitmap.getHeight();
        }
        return bitmap;
    }

    private Bitmap Resize(Bitmap bitmap, int dstWidth, int dstHeight) {
        // Both sides are divided by the larger of the two ratios, so the result fits the box.
        // Example: 500x250 into 400x300 uses 1.25, giving 400x200 after rounding.
        int width = (int)(bitmap.getWidth() / Math.max((float)bitmap.getWidth() / dstWidth, (float)bitmap.getHeight() / dstHeight) + 0.5);
        int height = (int)(bitmap.getHeight() / Math.max((float)bitmap.getWidth() / dstWidth, (float)bitmap.getHeight() / dstHeight) + 0.5);

        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
}
