/*
 * Shows local image files in ImageViews through a lazily created singleton that keeps an in-memory
 * LRU cache of bitmaps. display tags the view with the path, then either posts a cached bitmap or
 * starts a thread that decodes the file with BitmapUtil.decodeSampledFile, caches the result and
 * posts it. Every result, cached or freshly loaded, reaches the view through the handler. The
 * handler applies it only while the view's tag still equals the path.
 */
package com.umeng.fb.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.fb.util.FileUtil;

public class ImageLoader2 {
    private static ImageLoader2 instance;
    private static final String TAG = ImageLoader2.class.getName();
    /**
     * The handler is bound to the Looper of the thread that creates the singleton, so the first
     * getInstance call must come from the UI thread.
     */
    private Handler handler;
    /**
     * Keyed by file path and measured in bytes.
     */
    private LruCache<String, Bitmap> memoryCache;

    /**
     * 内部类，传递信息给异步加载图片和UI线程
     * 
     */
    private class ImageRequest {
        /**
         * Carries one decoded result from the loading thread to handleMessage.
         */
        String url;
        ImageView view;
        Bitmap bitmap;
    }

    private ImageLoader2() {
        init();
    }

    public static ImageLoader2 getInstance() {
        if (instance == null) {
            synchronized (ImageLoader2.class) {
                if (instance == null) {
                    instance = new ImageLoader2();
                }
            }
        }
        return instance;
    }

    private void init() {
        // 初始化缓存cache
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The cache holds an eighth of the heap limit in bytes; sizeOf also counts bytes, so both
        // sides use the same unit.
        int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return getSize(key, value);
            }

            protected int getSize(String key, Bitmap bitmap) {
                // Row bytes times height gives the bitmap's pixel memory, for example 4000 row
                // bytes x 300 rows = 1,200,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        // 初始化handler，必须要在主线程(UI线程)中初始化，然后在子线程中使用它更新UI
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ImageRequest imageReqeust = (ImageRequest) msg.obj;
                Bitmap bitmap = imageReqeust.bitmap;
                ImageView view = imageReqeust.view;
                String url = imageReqeust.url;
                // 注意，由于重用了convertview，需要保证图片和url的一致性
                // The size and the bitmap are set only if the tag still equals this url, so a recycled
                // view now tagged with another url keeps its size and image.
                if (view.getTag().toString().equals(url)) {
                    int imageWidth = bitmap.getWidth();
                    int imageHeight = bitmap.getHeight();
                    ViewGroup.LayoutParams vgp = imageReqeust.view.getLayoutParams();
                    // The view must already have layout params.
                    vgp.width = imageWidth;
                    vgp.height = imageHeight;
                    view.setLayoutParams(vgp);

                    view.setImageBitmap(bitmap);
                }
            };
        };
    }

    /**
     * 通过本地路径加载图片，首先检查缓存，没有则异步加载
     * 
     * @param url 图片路径
     * @param view 要设置图片的view
     * @param width 用于计算缩放比例的大小
     */
    public void display(String url, ImageView view, final int width) {
        // A null path, an invalid file or a null view returns without setting a tag or image.
        if (url == null || !FileUtil.isValidFile(url) || view == null) {
            return;
        }

        // 加上Tag，防止convertview的重用导致图片错乱
        view.setTag(url);

        // 首先检查缓存中是否有此图片
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap != null) {
            // A cache hit also goes through the handler, so the view is updated later on the
            // handler's thread rather than inside this call.
            postBitmap(url, view, bitmap);
        } else {
            // 开启新线程异步加载，异步加载的bitmap为空也没关系，不会被显示
            loadAsync(url, view, width);
        }

    }

    /**
     * 开启新的线程异步加载图片
     * 
     * @param url 图片路径
     */
    private void loadAsync(final String url, final ImageView view, final int width) {
        Runnable task = new Runnable() {
            public void run() {
                // 异步加载
                Bitmap bitmap = loadBitmap(url, width);
                // Each cache miss starts its own thread; a null decode result is neither cached
                // nor posted, so the view keeps what it already shows.
                if (bitmap != null) {
                    // update cache
                    cacheBitmap(url, bitmap);

                    // post 消息给handler，通知UI线程更新图片
                    postBitmap(url, view, bitmap);
                }
            };
        };

        new Thread(task).start();
    }

    /**
     * 发消息给handler，通知UI线程更新图片
     * 
     * @param url 图片路径
     */
    private void postBitmap(final String url, final ImageView view, Bitmap bitmap) {
        // 利用Handler来更新UI,post一个imageRequest对象
        Message msg = Message.obtain();
        // A new ImageRequest per message keeps concurrent results for different views apart.
        ImageRequest ir = new ImageRequest();
        ir.bitmap = bitmap;
        ir.url = url;
        ir.view = view;
        msg.obj = ir;
        handler.sendMessage(msg);
    }

    /**
     * 根据URL加载本地图片，valid则返回bitmap，否则为null
     * 
     * @param url 图片路径
     */
    private Bitmap loadBitmap(final String url, final int width) {
        // 加载本地的图片
        return BitmapUtil.decodeSampledFile(url, width);
    }

    /**
     * 更新缓存(内存)
     * 
     * @param url 图片路径
     */
    private void cacheBitmap(final String url, Bitmap bitmap) {
        // 缓存中没有才添加到缓存中
        if (getCachedBitmap(url) == null && bitmap != null) {
            memoryCache.put(url, bitmap);
        }
    }

    /**
     * 从缓存中取出图片
     * 
     * @param url 图片路径
     */
    private Bitmap getCachedBitmap(final String url) {
        // A hit also marks the entry as most recently used, so it is evicted last.
        return memoryCache.get(url);
    }

}
