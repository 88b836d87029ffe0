/*
 * Checks library code without app fixtures. MapRecord is written and read back through
 * JceOutputStream and JceInputStream, and the Umeng BitmapUtil and ImageLoader2 run on a 200 by
 * 100 red PNG written to the cache directory. Native graphics mode makes decoding, sampling and
 * compressing act on real pixels. Background saves and loads are awaited by idling the main looper
 * and polling for up to 10 s.
 */
package com.lannoro.pmkoo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.fb.image.BitmapUtil;
import com.umeng.fb.image.ImageLoader2;
import com.umeng.fb.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.valtalio.JceInputStream;
import app.valtalio.JceOutputStream;
import app.valtalio.MapRecord;

/** MapRecord's tagged encoding and the Umeng image helpers and loader on a small picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryDataTest {

    /**
     * Encodes in, then decodes the bytes into a fresh record, so any field not read back keeps the
     * fresh record's default.
     */
    private static MapRecord roundTrip(MapRecord in) {
        JceOutputStream out = new JceOutputStream();
        in.writeTo(out);
        MapRecord back = new MapRecord();
        back.readFrom(new JceInputStream(out.toByteArray()));
        return back;
    }

    @Test
    public void mapRecordRoundTrips() {
        MapRecord record = new MapRecord();
        Map<Integer, Object> items = new HashMap<>();
        // A non-ASCII string here and an empty list at key 7 take the encoding beyond plain ASCII
        // and non-empty lists.
        items.put(1, Arrays.asList("a", "中文"));
        items.put(7, Arrays.asList());
        record.items = items;
        record.timestamp = 1467417600123L;
        MapRecord back = roundTrip(record);
        // Map equality compares keys and list contents, so the order of items inside each list
        // matters.
        assertEquals(items, back.items);
        assertEquals(1467417600123L, back.timestamp);

        // an absent field (items not written) reads as its default while the later tag is still found
        record.items = null;
        back = roundTrip(record);
        assertNull(back.items);
        assertEquals(1467417600123L, back.timestamp);
    }

    @Test
    public void bitmapUtilDecodesChecksAndSaves() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File png = new File(context.getCacheDir(), "small.png");
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // size 100: sample size (int)(200 / 36) = 5
        Bitmap small = BitmapUtil.decodeSampledFile(png.getPath(), 100);
        // The 200 by 100 picture sampled by 5 gives 40 by 20.
        assertEquals(40, small.getWidth());
        assertEquals(20, small.getHeight());

        File text = new File(context.getCacheDir(), "note.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        // A real PNG passes and a plain text file fails, both opened through file Uris.
        assertTrue(BitmapUtil.isValidImage(context, Uri.fromFile(png)));
        assertFalse(BitmapUtil.isValidImage(context, Uri.fromFile(text)));

        // text saved first (the saves run in turn) makes no file and is not reported as saved
        BitmapUtil.saveImage(context, Uri.fromFile(text), "fb_0.jpg");
        // The path FileUtil gives for the second save's name.
        File saved = new File(FileUtil.getFilePath(context, "fb_1.jpg"));
        BitmapUtil.saveImage(context, Uri.fromFile(png), "fb_1.jpg");
        Bitmap jpeg = null;
        // Polls for up to 10 s, idling the main looper each round, until the saved file decodes as
        // a picture.
        for (long end = System.currentTimeMillis() + 10000; jpeg == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            jpeg = BitmapFactory.decodeFile(saved.getPath());
        }
        // The saved copy keeps the full 200-pixel width, not the sampled one.
        assertEquals(200, jpeg.getWidth());
        assertFalse(new File(FileUtil.getFilePath(context, "fb_0.jpg")).exists());

        // ImageLoader2: a view tagged with another url before the picture arrives keeps its size
        ImageView first = new ImageView(context), reused = new ImageView(context);
        first.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        reused.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        ImageLoader2.getInstance().display(png.getPath(), first, 100);
        for (long end = System.currentTimeMillis() + 10000; first.getDrawable() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The loader set the view's width to the 40-pixel sampled width.
        assertEquals(40, first.getLayoutParams().width);
        ImageLoader2.getInstance().display(png.getPath(), reused, 100); // cached, so already posted
        // Retagging before the posted result runs makes the loader treat the view as reused for
        // another url.
        reused.setTag(text.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, reused.getLayoutParams().width);
        assertNull(reused.getDrawable());
    }
}
