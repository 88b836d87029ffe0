/*
 * Runs a timed picture puzzle for the store item passed in the intent. onCreate loads the item's
 * picture asynchronously and gives the bitmap to the finished-image view and to the puzzle layout.
 * Each onResume plays the frame animation and starts a 5-second preparation countdown. When that
 * countdown ends, the overlay is hidden and a 60-second play countdown begins. When play time runs
 * out, a dialog can end the screen or move to the next level and restart play time. onPause
 * cancels both countdowns, so `time` must have been created by onResume first.
 */
package com.lannoro.pmkoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.lannoro.pmkoo.widget.GoPuzzleDialog;
import com.lannoro.pmkoo.widget.pintu.GamePintuLayout;
import com.lannoro.pmkoo.widget.pintu.GameShowPinTuLayout;

public class StorePuzzleActivity extends Activity implements View.OnClickListener {

    private LinearLayout mBackContainer;
    private String pintu_url;
    private Bitmap bitmap;
    private GameShowPinTuLayout game_view_pintu_complateImg;
    private GamePintuLayout gamePintuLayout;
    private TextView pre_time_txt;
    private TextView timeCount_txt;
    private RelativeLayout pre_layout;
    private StoreEntity entity;
    private ImageView puzzle_count_img;
    private AnimationDrawable animationDrawable;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_puzzle);

        Intent intent = getIntent();
        // The intent must carry a StoreEntity under "storeEntity", because its puzzle URL is read
        // on the next line.
        entity = (StoreEntity) intent.getSerializableExtra("storeEntity");
        pintu_url = entity.getPintuUrl();

        mBackContainer = (LinearLayout) findViewById(R.id.back_container);
        mBackContainer.setOnClickListener(this);
        pre_time_txt = (TextView) findViewById(R.id.pre_time_txt);
        game_view_pintu_complateImg = (GameShowPinTuLayout) findViewById(R.id.game_view_pintu_complate);
        timeCount_txt = (TextView) findViewById(R.id.store_puzzle_count_txt);
        puzzle_count_img = (ImageView) findViewById(R.id.store_puzzle_count_img);
        gamePintuLayout = (GamePintuLayout) findViewById(R.id.game_view_pintu);
        // Loaded off the UI thread; the views above take the picture when it arrives.
        ImageLoader.getInstance().loadImage("http://img.store.example:9300/upload/" +  pintu_url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                bitmap = loadedImage;
                game_view_pintu_complateImg.setBitmap(bitmap);
                gamePintuLayout.setBitmap(bitmap);
                gamePintuLayout.setEntity(entity);
                gamePintuLayout.setActivity(StorePuzzleActivity.this);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The image loads asynchronously, so on the first resume bitmap is usually still null and
        // the load callback binds the views instead; on later resumes this rebinds the same
        // bitmap.
        if(bitmap!=null) {
            game_view_pintu_complateImg.setBitmap(bitmap);
            gamePintuLayout.setBitmap(bitmap);
            gamePintuLayout.setEntity(entity);
            gamePintuLayout.setActivity(this);
        }

        pre_layout = (RelativeLayout) findViewById(R.id.pre_layout);

        // The count image's drawable must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable)puzzle_count_img.getDrawable();
        animationDrawable.start();
        // A new 5-second timer with 1-second ticks is made on every resume, so coming back to the
        // screen restarts preparation from the beginning.
        time = new TimeCount(5000, 1000);
        time.start();

    }



    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the countdowns again.
        time.cancel();
        // playTime stays null until the first preparation countdown finishes.
        if (playTime != null) {
            playTime.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_container:
                finish();
                break;
        }
    }


    private TimeCount time;
    /**
     * Preparation countdown; its finish is the only place in this class where the first play
     * countdown is started.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {// 参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Set explicitly because the last onTick can fire while about a second still remains,
            // leaving "1" on screen.
            pre_time_txt.setText("0");
            playTime = new PlayTimeCount(60000, 1000);
            playTime.start();
            // Hiding the preparation overlay reveals the puzzle while play time runs.
            pre_layout.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates, so 3400 ms left shows "3".
            pre_time_txt.setText(millisUntilFinished / 1000 + "");
        }
    }


    private PlayTimeCount playTime;
    /**
     * Play-time countdown; when it runs out, it offers the retry path that builds a replacement
     * instance.
     */
    class PlayTimeCount extends CountDownTimer {
        public PlayTimeCount(long millisInFuture, long countDownInterval) {// 参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            timeCount_txt.setText("0");
            // Clicks on the counter are disabled once time is up.
            timeCount_txt.setClickable(false);
            try {
                GoPuzzleDialog puzzleDialog = new GoPuzzleDialog(StorePuzzleActivity.this, 2, entity, new GoPuzzleDialog.GoPuzzleDialogListener() {
                    @Override
                    public void onClick(View view) {

                        switch (view.getId()) {
                            case R.id.go_puzzle_falied_finish:
                                finish();
                                break;
                            case R.id.go_puzzle_failed_goToDraw:

                                // Retrying advances the puzzle to its next level and starts a
                                // fresh 60-second countdown; the old timer has already finished,
                                // so only one runs.
                                gamePintuLayout.nextLevel();
                                playTime = null;
                                playTime = new PlayTimeCount(60000, 1000);
                                playTime.start();

                                break;
                        }
                    }

                });

                // The dialog appears only while the stored puzzle status is false; otherwise the
                // screen stays at "0" with no restart.
                if (!UserSharepreferenceHelper.getStatusPuzzle()) {
                    puzzleDialog.show();
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Same truncation as the preparation timer, so 59999 ms shows "59".
            timeCount_txt.setText(millisUntilFinished / 1000 + "");
        }
    }





}
