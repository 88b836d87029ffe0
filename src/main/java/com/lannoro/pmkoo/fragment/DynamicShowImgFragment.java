/*
 * Shows one feed image full screen in a zoomable PhotoView, built from the path passed to
 * newInstance under "imgurl". The image is displayed once into the view and loaded a second time
 * at screen size so that the donut indicator can show progress. Only after that second load
 * completes does a long press offer to save the image. Saving downloads it to a file named after
 * the last path segment inside the configured download folder, and the client field keeps a single
 * download in flight until it ends or the fragment is destroyed.
 */
package com.lannoro.pmkoo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.bean.FileUtil;
import com.lannoro.pmkoo.nets.MyAsyncHttpClient;
import com.utils.AndroidUtils;

import java.io.File;

import org.apache.http.Header;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DynamicShowImgFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DynamicShowImgFragment extends BnFragment {

    /**
     * Path relative to the image server's upload folder, read from the arguments.
     */
    private String ImgUrl;
    private DonutProgress circleLoading;
    private ImageView img;

    /**
     * Non-null only while a save download runs; it blocks a second save and is cancelled in
     * onDestroy.
     */
    private AsyncHttpClient client;
    /**
     * Destination of the save, fixed when the view is created.
     */
    private File mFile;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param ImgUrl img URL
     * @return A new instance of fragment DynamicShowImgFragment.
     */
    public static final Fragment newInstance(String ImgUrl) {
        Fragment fragment = new DynamicShowImgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imgurl",ImgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        final View v = inflater.inflate(R.layout.feed_img_pageadapter_item_img, null);
        ImgUrl = getArguments().getString("imgurl");
        img = (ImageView) v.findViewById(R.id.feed_img_item_list_img);
        circleLoading = (DonutProgress) v.findViewById(R.id.circleLoading);
        // Hidden until the progress load actually starts.
        circleLoading.setVisibility(View.INVISIBLE);
        // These limits apply to the layout's plain image view; img is then pointed at the
        // PhotoView.
        img.setMaxWidth(AndroidUtils.getWinWidth());
        img.setMaxHeight(AndroidUtils.getWinWidth());
        PhotoView photoView = (PhotoView) v.findViewById(R.id.imgTouch);
        // A tap closes the page through back press, whether it lands on the photo or on the space
        // around it.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v2) {
                getActivity().onBackPressed();
            }
        });
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                getActivity().onBackPressed();
            }
        });
        img = photoView;
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(
                Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage("http://img.photofeed.example:9300/upload/" + ImgUrl, img, options);
        // The regex cuts everything up to the last slash, so "a/b/c.png" gives "c.png"; a path
        // without a slash is kept whole.
        mFile = FileUtil.getDestinationInExternalPublicDir(getFileDownloadPath(), ImgUrl.replaceAll(".*/(.*?)",
                "$1"));
        ImageSize size = new ImageSize(AndroidUtils.getWinWidth(), AndroidUtils.getWinHeight());
        // This second load drives the progress indicator and enables saving; the imageUri it
        // reports is the address that gets downloaded.
        ImageLoader.getInstance().loadImage("http://img.photofeed.example:9300/upload/" + ImgUrl, size, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                circleLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Guarded because the callback can arrive after the fragment is detached.
                if(DynamicShowImgFragment.this.isAdded()) {
                    circleLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                circleLoading.setVisibility(View.GONE);
                // The long press is set only after a successful load, so an image that failed to
                // load cannot be saved.
                img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        String[] items = {"保存到手机"};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // A tap while a download is already running does nothing.
                                        if (client == null) {
                                            client = MyAsyncHttpClient.createClient(getActivity());
                                            client.get(getActivity(), imageUri, new FileAsyncHttpResponseHandler(mFile) {
                                                @Override
                                                public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                                                    // Clearing the client lets the user try again.
                                                    client = null;
                                                    Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onSuccess(int i, Header[] headers, File file) {
                                                    client = null;
                                                    Toast.makeText(getActivity(), "图片已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
                                                    // The media scan broadcast makes the saved file
                                                    // visible to gallery apps.
                                                    getActivity().sendBroadcast(new Intent(
                                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                                }
                                            });
                                        }
                                        break;
                                }
                            }
                        }).show();
                        return true;
                    }
                });
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, final int cur, final int total) {
                if (DynamicShowImgFragment.this.isAdded()) {
                    // Percent of bytes received: 512 of 2048 gives 25.
                    int progress = (cur * 100) / total;
                    circleLoading.setProgress(progress);
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        if (client != null) {
            // Stops any running save download, interrupting it if it is in progress.
            client.cancelRequests(getActivity(), true);
            client = null;
        }
        super.onDestroy();
    }

    public String getFileDownloadPath() {
        String defaultPath = Environment.DIRECTORY_DOWNLOADS + File.separator + "Pmkoo";
        SharedPreferences share = getActivity().getSharedPreferences("download_setting",
                Context.MODE_PRIVATE);
        // A saved download_path in the download_setting preferences wins; otherwise the Pmkoo
        // folder under the Downloads directory name is used.
        if (share.contains("download_path")) {
            return share.getString("download_path", Environment.DIRECTORY_DOWNLOADS + File.separator + "Pmkoo");
        }
        return defaultPath;
    }
}
