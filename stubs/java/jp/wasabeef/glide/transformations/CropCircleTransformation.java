// Stand-in for glide-transformations 2.x (Glide 3): CropCircleTransformation, written from the app's callers.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the centre square of the image and makes the pixels outside its inscribed circle
 * transparent.
 */
public class CropCircleTransformation extends BitmapTransformation {

    public CropCircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // Pixels outside the circle are zeroed whole, so the edge is hard, whereas the library
        // draws the circle with an anti-aliased paint.
        int size = Math.min(source.getWidth(), source.getHeight());
        int offX = (source.getWidth() - size) / 2;
        int offY = (source.getHeight() - size) / 2;
        int[] px = new int[size * size];
        source.getPixels(px, 0, size, offX, offY, size, size);
        float c = size / 2f;
        float r2 = c * c;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x + 0.5f - c;
                float dy = y + 0.5f - c;
                if (dx * dx + dy * dy > r2) {
                    px[y * size + x] = 0;
                }
            }
        }
        Bitmap result = TransformUtils.obtain(pool, size, size);
        result.setPixels(px, 0, size, 0, 0, size, size);
        return result;
    }

    @Override
    public String getId() {
        return "CropCircleTransformation()";
    }
}
