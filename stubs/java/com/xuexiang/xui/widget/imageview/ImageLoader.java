// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.widget.imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.xuexiang.xui.widget.imageview.strategy.DiskCacheStrategyEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads http(s) images into ImageViews off the main thread: the placeholder shows at once and
 * the downloaded bitmap replaces it, unless the view has been given another image since.
 */
public final class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final ImageLoader INSTANCE = new ImageLoader();

    private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The address each view last asked for; touched on the main thread only. */
    private final Map<ImageView, String> requests = new WeakHashMap<>();

    private ImageLoader() {
    }

    public static ImageLoader get() {
        return INSTANCE;
    }

    public void loadImage(ImageView imageView, Object url, Drawable placeholder, DiskCacheStrategyEnum strategy) {
        imageView.setImageDrawable(placeholder);
        String address = url == null ? "" : url.toString();
        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            requests.remove(imageView);
            return;
        }
        requests.put(imageView, address);
        File cacheDir = new File(imageView.getContext().getCacheDir(), "image-loader");
        executor.execute(() -> {
            Bitmap bitmap = fetch(address, strategy == DiskCacheStrategyEnum.AUTOMATIC ? cacheDir : null);
            if (bitmap != null) {
                mainHandler.post(() -> {
                    if (address.equals(requests.get(imageView))) {
                        requests.remove(imageView);
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String address, File cacheDir) {
        File cached = cacheDir == null ? null
                : new File(cacheDir, UUID.nameUUIDFromBytes(address.getBytes(StandardCharsets.UTF_8)).toString());
        try {
            if (cached != null && cached.isFile()) {
                byte[] bytes;
                try (InputStream in = new FileInputStream(cached)) {
                    bytes = readAll(in);
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            byte[] bytes = download(address);
            if (bytes == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null && cached != null && (cacheDir.isDirectory() || cacheDir.mkdirs())) {
                try (FileOutputStream out = new FileOutputStream(cached)) {
                    out.write(bytes);
                }
            }
            return bitmap;
        } catch (IOException e) {
            Log.w(TAG, "Could not load " + address, e);
            return null;
        }
    }

    private static byte[] download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() / 100 != 2) {
                Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + address);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
