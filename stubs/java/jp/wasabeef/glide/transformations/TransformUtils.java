// Stand-in helper for the glide-transformations 2.x stand-ins (not part of the library's API).
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

final class TransformUtils {
    private TransformUtils() {
    }

    /** An ARGB_8888 bitmap of the given size, from the pool when it has one (cleared), else new. */
    static Bitmap obtain(BitmapPool pool, int width, int height) {
        Bitmap bitmap = pool == null ? null : pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.setHasAlpha(true);
        return bitmap;
    }
}
