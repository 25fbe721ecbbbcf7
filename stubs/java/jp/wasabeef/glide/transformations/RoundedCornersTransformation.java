// Stand-in for glide-transformations 2.x (Glide 3): RoundedCornersTransformation, written from the app's callers.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Makes the pixels outside a rounded rectangle transparent. The rectangle is the image inset by
 * {@code margin} on every side; its corners have radius {@code radius} (pixels).
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Only ALL is defined here, whereas the library's CornerType has many more values for rounding
     * chosen corners or sides.
     */
    public enum CornerType {
        ALL
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this(context, radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        int left = margin;
        int top = margin;
        int right = w - margin;   // exclusive
        int bottom = h - margin;  // exclusive
        int r = Math.max(0, Math.min(radius, Math.min(right - left, bottom - top) / 2));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each pixel is kept or zeroed whole, so the curved edges are hard, unlike the
                // library, which draws the rounded rectangle with an anti-aliased paint.
                if (!inside(x, y, left, top, right, bottom, r)) {
                    px[y * w + x] = 0;
                }
            }
        }
        Bitmap result = TransformUtils.obtain(pool, w, h);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }

    private static boolean inside(int x, int y, int left, int top, int right, int bottom, int r) {
        if (x < left || x >= right || y < top || y >= bottom) {
            return false;
        }
        if (r == 0) {
            return true;
        }
        // Pixel centres are compared with the centre of the corner circle.
        float cx;
        float cy;
        if (x < left + r) {
            cx = left + r;
        } else if (x >= right - r) {
            cx = right - r;
        } else {
            return true;
        }
        if (y < top + r) {
            cy = top + r;
        } else if (y >= bottom - r) {
            cy = bottom - r;
        } else {
            return true;
        }
        float dx = x + 0.5f - cx;
        float dy = y + 0.5f - cy;
        return dx * dx + dy * dy <= (float) r * r;
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin
                + ", cornerType=" + cornerType.name() + ")";
    }
}
