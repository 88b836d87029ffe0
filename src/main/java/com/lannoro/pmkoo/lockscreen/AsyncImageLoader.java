/*
 * Caches drawables decoded from local files, keyed by image URL and held by soft references so the
 * collector can reclaim them when memory is short. A lookup returns a cached drawable if it is
 * still alive; otherwise it decodes the file, caches the result and returns it, or returns null
 * when the file is missing or cannot be decoded. clear empties the cache and requests a
 * collection.
 */
package com.lannoro.pmkoo.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoader {
    // 新建一个缓存类
    private HashMap<String, SoftReference<Drawable>> imageCache;
    Context curContext;
    public AsyncImageLoader(Context context) {
    	curContext = context;
        imageCache = new HashMap<String, SoftReference<Drawable>>();
    }
    public Drawable loadDrawableForHomePicture(final String outFilename, final String imageUrl) {
        File f = new File(outFilename);
        Drawable drawable = null;
        
        // A key whose drawable has been reclaimed falls through to a fresh decode from disk.
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            drawable = softReference.get();
            if (drawable != null) {
            	return drawable;
            }
        }
        if(f.exists())
        {
        	final Bitmap bitmap = BitmapFactory.decodeFile(outFilename);
			if (bitmap == null) {
				return null;
			}
            drawable = new BitmapDrawable(bitmap);
            imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
            return drawable;
        }
        else
        	return null;
    } 
    
    public void clear() {
        imageCache.clear();
        System.gc();
    }
}
