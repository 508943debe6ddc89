/* Stand-in for the Luban image compression library (not served here): downsamples with BitmapFactory and writes a
   JPEG (quality 60) on a background thread; callbacks arrive on the main looper. */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {
    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) { return new Builder(context); }

    public static class Builder {
        private final Context context;
        private String path;
        private int ignoreByKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) { this.context = context; }

        public Builder load(String path) { this.path = path; return this; }
        public Builder ignoreBy(int kb) { this.ignoreByKb = kb; return this; }
        public Builder setTargetDir(String dir) { this.targetDir = dir; return this; }
        public Builder setCompressListener(OnCompressListener l) { this.listener = l; return this; }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final OnCompressListener l = listener;
            final String src = path;
            final int ignore = ignoreByKb;
            final File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            main.post(new Runnable() {
                @Override public void run() { if (l != null) l.onStart(); }
            });
            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        final File out = compress(src, ignore, dir);
                        main.post(new Runnable() {
                            @Override public void run() { if (l != null) l.onSuccess(out); }
                        });
                    } catch (final Throwable t) {
                        main.post(new Runnable() {
                            @Override public void run() { if (l != null) l.onError(t); }
                        });
                    }
                }
            }, "luban-stub").start();
        }
    }

    static File compress(String path, int ignoreByKb, File dir) throws IOException {
        if (path == null) throw new FileNotFoundException("no source path");
        File src = new File(path);
        if (!src.isFile()) throw new FileNotFoundException(path);
        if (src.length() <= (long) ignoreByKb * 1024L) return src;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int w = bounds.outWidth, h = bounds.outHeight;
        if (w <= 0 || h <= 0) throw new IOException("cannot decode image: " + path);
        int sample = 1;
        while (w / sample > MAX_SIDE || h / sample > MAX_SIDE) sample *= 2;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) throw new IOException("cannot decode image: " + path);

        if (dir == null) throw new IOException("no target dir");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File out = new File(dir, base + "_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 60, os)) throw new IOException("JPEG encoding failed");
        } finally {
            os.close();
            bmp.recycle();
        }
        return out;
    }
}
