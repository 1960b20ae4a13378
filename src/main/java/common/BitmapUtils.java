package common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for share cards and headers: scaling, cropping to a size, blurring and stamping the
 * app's QR code onto an image.
 */
public final class BitmapUtils {
    /** Blur radius in pixels of the downscaled image. */
    private static final int BLUR_RADIUS = 8;
    /** The image is blurred at 1/BLUR_DOWNSCALE of the target size, then scaled up. */
    private static final int BLUR_DOWNSCALE = 4;

    private BitmapUtils() {
    }

    /**
     * Scales the image to cover width x height and crops the overflow around the centre. Null for a
     * null image or a non-positive size.
     */
    public static Bitmap fitToSize(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        float srcWidth = width / scale;
        float srcHeight = height / scale;
        float left = (bitmap.getWidth() - srcWidth) / 2f;
        float top = (bitmap.getHeight() - srcHeight) / 2f;
        Rect src = new Rect(Math.round(left), Math.round(top), Math.round(left + srcWidth), Math.round(top + srcHeight));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, src, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Scales the image to exactly width x height. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales the image down so that its longer side is at most maxSize; smaller images are kept. */
    public static Bitmap scale(Bitmap bitmap, float maxSize) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize || longer == 0) {
            return bitmap;
        }
        float ratio = maxSize / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /** A blurred copy of the image, cropped to width x height. Null when it cannot be made. */
    public static Bitmap blur(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        int smallWidth = Math.max(1, width / BLUR_DOWNSCALE);
        int smallHeight = Math.max(1, height / BLUR_DOWNSCALE);
        Bitmap small = fitToSize(bitmap, smallWidth, smallHeight);
        if (small == null) {
            return null;
        }
        int[] pixels = new int[smallWidth * smallHeight];
        small.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        boxBlur(pixels, smallWidth, smallHeight, BLUR_RADIUS / BLUR_DOWNSCALE + 1);
        small.setPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    /** Two-pass box blur (horizontal, then vertical) of ARGB pixels in place. */
    private static void boxBlur(int[] pixels, int width, int height, int radius) {
        int[] buffer = new int[pixels.length];
        blurPass(pixels, buffer, width, height, radius, true);
        blurPass(buffer, pixels, width, height, radius, false);
    }

    private static void blurPass(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[index(line, clamp(i, length), width, horizontal)];
                a += pixel >>> 24; r += (pixel >> 16) & 0xff; g += (pixel >> 8) & 0xff; b += pixel & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) (((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count));
                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }

    /**
     * Stamps the QR code onto the bottom-right corner of a copy of the image, margin pixels from the
     * edges, with an optional caption to its left. Null for a null image.
     */
    public static Bitmap mergeWatermark(Bitmap bitmap, Bitmap qrCode, String caption, int margin) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (qrCode == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        int size = qrSize(result.getWidth(), result.getHeight(), qrCode);
        RectF target = new RectF(result.getWidth() - margin - size, result.getHeight() - margin - size,
                result.getWidth() - margin, result.getHeight() - margin);
        canvas.drawBitmap(qrCode, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        drawCaption(canvas, caption, margin, target.centerY(), target.left - margin, size / 4f);
        return result;
    }

    /**
     * A new image: the original on top and, below it, a white strip holding the QR code at the right
     * (margin pixels from the edges) and an optional caption at the left. Null for a null image.
     */
    public static Bitmap appendQrCode(Bitmap bitmap, Bitmap qrCode, String caption, int margin) {
        if (bitmap == null) {
            return null;
        }
        if (qrCode == null) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int size = qrSize(bitmap.getWidth(), bitmap.getWidth(), qrCode);
        int stripHeight = size + 2 * margin;
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + stripHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        RectF target = new RectF(bitmap.getWidth() - margin - size, bitmap.getHeight() + margin,
                bitmap.getWidth() - margin, bitmap.getHeight() + margin + size);
        canvas.drawBitmap(qrCode, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        drawCaption(canvas, caption, margin, target.centerY(), target.left - margin, size / 4f);
        return result;
    }

    /** QR code side: its own size, but at most a fifth of the image's shorter side. */
    private static int qrSize(int width, int height, Bitmap qrCode) {
        int limit = Math.max(1, Math.min(width, height) / 5);
        return Math.min(limit, Math.max(qrCode.getWidth(), qrCode.getHeight()));
    }

    private static void drawCaption(Canvas canvas, String caption, float left, float centerY, float right, float textSize) {
        if (caption == null || caption.isEmpty() || right <= left) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(Math.max(1f, textSize));
        String text = caption;
        while (text.length() > 1 && paint.measureText(text) > right - left) {
            text = text.substring(0, text.length() - 1);
        }
        canvas.drawText(text, left, centerY - (paint.descent() + paint.ascent()) / 2f, paint);
    }
}
