/*
 * Stand-in for the Luban image compression library: Luban.with(context).get(path) decodes the
 * image, scales it down so its long side is at most MAX_SIDE pixels, and writes it as a JPEG
 * (quality QUALITY) to a new file in the target folder, <cache dir>/luban_disk_cache, which it
 * returns. Not the vendor's code.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {
    static final int MAX_SIDE = 1280;
    static final int QUALITY = 70;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final File targetDir;

        Builder(Context context) {
            targetDir = new File(context.getCacheDir(), "luban_disk_cache");
        }

        public File get(String path) throws IOException {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("not an image: " + path);
            }
            // decode at the largest power-of-two reduction that keeps the long side >= MAX_SIDE
            int longSide = Math.max(bounds.outWidth, bounds.outHeight), sample = 1;
            while (longSide / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) {
                throw new IOException("cannot decode: " + path);
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight(), side = Math.max(w, h);
            if (side > MAX_SIDE) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, w * MAX_SIDE / side), Math.max(1, h * MAX_SIDE / side), true);
                bitmap.recycle();
                bitmap = scaled;
            }
            if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
                throw new IOException("cannot create " + targetDir);
            }
            File out = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", targetDir);
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                    throw new IOException("cannot encode: " + path);
                }
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
