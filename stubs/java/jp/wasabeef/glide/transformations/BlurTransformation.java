// Stand-in for glide-transformations 2.x (Glide 3): BlurTransformation, written from the app's callers.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Shrinks the image by {@code sampling} (averaging each sampling x sampling block), then applies
 * two passes of a box blur of the given radius. The result keeps the reduced size; the view
 * scales it up.
 */
public class BlurTransformation extends BitmapTransformation {

    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        super(context);
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int sw = source.getWidth();
        int sh = source.getHeight();
        int s = Math.max(1, sampling);
        int w = Math.max(1, sw / s);
        int h = Math.max(1, sh / s);

        int[] src = new int[sw * sh];
        source.getPixels(src, 0, sw, 0, 0, sw, sh);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                int x1 = Math.min(sw, (x + 1) * s);
                int y1 = Math.min(sh, (y + 1) * s);
                for (int yy = y * s; yy < y1; yy++) {
                    for (int xx = x * s; xx < x1; xx++) {
                        int c = src[yy * sw + xx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                px[y * w + x] = n == 0 ? 0 : ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }

        if (radius > 0) {
            int[] tmp = new int[w * h];
            // Block averaging plus two box-blur passes only approximate the result;
            // glide-transformations scales the image with a filtered canvas draw and blurs with
            // RenderScript, falling back to its stack-blur FastBlur, so pixels will not match it
            // exactly.
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(px, tmp, w, h, radius, true);
                boxBlur(tmp, px, w, h, radius, false);
            }
        }

        Bitmap result = TransformUtils.obtain(pool, w, h);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }

    /** One-dimensional box blur along rows (horizontal) or columns; edges are clamped. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[index(line, clamp(i, len), w, horizontal)];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] =
                        ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                int cOut = in[index(line, clamp(i - r, len), w, horizontal)];
                int cIn = in[index(line, clamp(i + r + 1, len), w, horizontal)];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                b += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
