/*
 * Decodes images from file paths or content URIs at a reduced sample size, checks whether a URI
 * holds a decodable image, and saves a picked image as a JPEG. Each decode reads the bounds first
 * and then the pixels. The sample size comes either from a requested size or from the longer
 * screen side. saveImage runs decodeUri, then compressBitmap, then the JPEG write on an AsyncTask,
 * and reports the saved file name to FeedbackFragment's handler as message 4.
 */
package com.umeng.fb.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.umeng.fb.fragment.FeedbackFragment;
import com.umeng.fb.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getName();

    /**
     * 根据指定的大小计算缩放比例，解码图像文件
     * 
     * @param path 图像的路径
     * @param size 用于计算缩放比例的大小
     * @return 解码后的图像
     */
    public static Bitmap decodeSampledFile(String path, final int size) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize needs before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, size);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 计算缩放的比例
     * 
     * @param options Decode的option
     * @param size 要求的大小
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int size) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;
        // The longer side is divided by 36% of size and truncated: for size 1000 and a 2000x1500
        // image, 2000 / 360 = 5.55 gives 5. A longer side below destSize gives 0, which
        // BitmapFactory treats as 1.
        float destSize = 0.36f * size;

        if (height > width ) {
            inSampleSize = (int) (height / destSize);
        } else {
            inSampleSize = (int) (width / destSize);
        }
        return inSampleSize;
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    /**
     * 保存bitmap，成功的话发送fb的4号消息。4号消息的object是String（代表文件名称）
     */
    public static void saveImage(final Context context, final Uri resource, final String filename) {
        (new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... ignored) {
                return saveBitmapToFile(context, resource, filename);
            }

            @Override
            protected void onPostExecute(Boolean result) {
            	onSaveResult(result);
            }
            protected void onSaveResult(boolean result){
            	// A failed save sends no message.
            	if (result) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = filename;
                    FeedbackFragment.getHandler().sendMessage(msg);
                }
            }
        }).execute();
    }

    private static boolean saveBitmapToFile(Context context,Uri mImageUri,String filename){
        boolean result = false;
        // The image is written to the path FileUtil builds for filename, after decodeUri scales it
        // to the screen and compressBitmap possibly halves it, as JPEG at quality 80.
        String path = FileUtil.getFilePath(context, filename);
        File sendFile = new File(path);
        Bitmap b = null;
        FileOutputStream fos = null;
        try {
            b = compressBitmap(decodeUri(context, mImageUri));
            // A uri that does not decode as an image creates no file and gives false.
            if (b != null) {
                fos = new FileOutputStream(sendFile);
            	b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                result = true;
            }
        } catch (Exception e) {
            // Any failure, including an IOException from decodeUri, removes a partly written file
            // and leaves result false.
            sendFile.delete();
            e.printStackTrace();
        } finally {
            // The bitmap is released here because only its encoded bytes in the file are kept.
            recycleBitmap(b);
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }
    public static Bitmap compressBitmap(final Bitmap b) {
        if (b == null) {
            return null;
        }
        int height = b.getHeight();
        int size = b.getRowBytes() * b.getHeight();
        // The size check uses integer division in megabytes, so halving starts at 16 MB. For
        // example, a 2000x2100 ARGB_8888 bitmap has 8000 row bytes and 16,800,000 bytes in all,
        // which counts as 16, so it becomes 1000x1050.
        if (size / 1024 / 1024 > 15) {
            Matrix m = new Matrix();
            m.postScale(0.5f, 0.5f);
            Bitmap s = Bitmap.createBitmap(b, 0, 0, b.getWidth(), height, m, true);
            // The input bitmap is recycled once the scaled copy exists, so callers must use only
            // the returned bitmap.
            recycleBitmap(b);
            return s;
        }
        return b;
    }

    /**
     * 用来获取图片，按屏幕尺寸缩放
     * 
     * @throws IOException 读取Uri失败时
     */
    private static synchronized Bitmap decodeUri(Context context, Uri uri)
            throws IOException {
        // The method is synchronized on BitmapUtil.class, so concurrent saves decode one at a
        // time.
        ContentResolver cr = context.getContentResolver();
        InputStream input = null;
        Bitmap b = null;
        input = cr.openInputStream(uri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        // BitmapFactory sets the out dimensions to -1 when the data is not a decodable image; the
        // null returned then makes saveBitmapToFile skip writing.
        if (options.outWidth == -1 || options.outHeight == -1) {
            return null;
        }
        int longerSide = options.outHeight > options.outWidth ? options.outHeight
                : options.outWidth;
        int screensize = getScreenSize(context);
        // The sample size is the longer image side divided by the longer screen side in integers:
        // 4000 over 1920 gives 2, and anything up to the screen size stays 1.
        int size = longerSide > screensize ? longerSide / screensize : 1;
        options.inJustDecodeBounds = false;
        options.inSampleSize = size;
        // The bounds pass consumed the first stream, so the URI is reopened for the pixel decode.
        input = cr.openInputStream(uri);
        b = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return b;
    }

    private static int getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The longer side is taken so the result does not depend on orientation.
        return dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels;

    }

    public static boolean isValidImage(Context mContext, Uri mImageUri) {
        ContentResolver cr = mContext.getContentResolver();
        Bitmap b = null;
        InputStream in;
        try {
            in = cr.openInputStream(mImageUri);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = false;
            // Pixels are decoded at quarter scale, but validity is judged only by whether the
            // dimensions were set; any exception, such as a URI that cannot be opened, counts as
            // invalid.
            o.inSampleSize = 4;
            b = BitmapFactory.decodeStream(in, null, o);
            in.close();
            int ww = o.outWidth;
            int hh = o.outHeight;
            if (ww == -1 || hh == -1) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            recycleBitmap(b);
        }
    }
}
