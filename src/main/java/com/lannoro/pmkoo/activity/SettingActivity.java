/*
 * Builds the settings screen: the bound phone number, the image cache size, a lock-screen switch,
 * a logout confirmation, and rows that open update checking, feedback, about, FAQ and
 * user-agreement pages. onCreate finds the views, wires the click handlers and sets up the
 * feedback agent before the feedback row can use it. onResume runs bindPhone again, so the phone
 * section shows a number bound in BindPhoneActivity once the user comes back. The lock-screen
 * choice is stored through UserSharepreferenceHelper, and the cache label is measured again from
 * the image loader's disk cache directory after each clear.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.utils.FileSizeUtil;
import com.lannoro.pmkoo.widget.ClearCacheDialog;
import com.lannoro.pmkoo.widget.ConfirmLogoutDialog;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.utils.UpdateAppUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

public class SettingActivity extends BaseActivity implements OnClickListener {


	private LinearLayout mBackContainer;
	private RelativeLayout aboutusRly;
	private RelativeLayout updateRly;
	private RelativeLayout feedbackRly;
	private RelativeLayout isLockRly;
	private PtrFrameLayout pfl;
	private RadioGroup radioGroup;
	private RelativeLayout faq,userDeal, clear_cache;
	private TextView cache_size_txt;
	/**
	 * Created in setUpUmengFeedback; the feedback row's click handler calls it, so it must be set
	 * before any click can arrive.
	 */
	private FeedbackAgent fb;
	private CheckBox lockCb;
	private Button logoutBtn;
	private Button band_phone_num_bg;
	private TextView phone_num_txt;
	private FrameLayout update_phone_num;
	private ImageView bind_phone_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to run before setContentView, or Android throws; here it also
		// comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
        radioGroup = (RadioGroup) findViewById(R.id.setting_radio);

		phone_num_txt = (TextView) findViewById(R.id.bind_phone_num_txt);
		band_phone_num_bg = (Button) findViewById(R.id.bind_phone_bg);
		update_phone_num = (FrameLayout) findViewById(R.id.update_phone_num_rly);
		bind_phone_icon = (ImageView) findViewById(R.id.bind_phone_img);

		band_phone_num_bg.setOnClickListener(this);
		update_phone_num.setOnClickListener(this);
		// First fill of the phone section; it uses the four views found just above, so it cannot
		// move higher.
		bindPhone();

		cache_size_txt = (TextView) findViewById(R.id.cache_size);
		clear_cache = (RelativeLayout) findViewById(R.id.clear_cache_rly);

		// 缓存大小以 MB 为单位显示
		String cache_size = "" + FileSizeUtil.getFileOrFilesSize(
				ImageLoader.getInstance().getDiskCache().getDirectory().toString(),
				3);
		cache_size_txt.setText(cache_size + " M");

		clear_cache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the dialog's submit button clears the disk cache; any other button id falls
				// to default and leaves both the cache and the label as they were.
				ClearCacheDialog.ClearCacheListener listener= new ClearCacheDialog.ClearCacheListener(){

					@Override
					public void onClick(View v) {
						switch (v.getId()){
							case R.id.clear_cache_submitButton:

								ImageLoader.getInstance().clearDiskCache();
								// Measured again after clearing, so the label shows what is left
								// rather than the old value.
								String cache_size = "" + FileSizeUtil.getFileOrFilesSize(
										ImageLoader.getInstance().getDiskCache().getDirectory().toString(),
										3);
								cache_size_txt.setText(cache_size + " M");
								break;
							default:
								break;
						}
					}
				};
				ClearCacheDialog clearCacheDialog = new ClearCacheDialog(SettingActivity.this,listener);
				clearCacheDialog.show();
			}
		});

		// Must run before the feedback row's listener is attached below, since that listener uses
		// fb.
		setUpUmengFeedback();
		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);

		updateRly = (RelativeLayout) findViewById(R.id.rly_update);
		feedbackRly = (RelativeLayout) findViewById(R.id.rly_feedback);
		aboutusRly = (RelativeLayout) findViewById(R.id.rly_about_us);
		isLockRly = (RelativeLayout) findViewById(R.id.rly_is_lock);
		faq = (RelativeLayout) findViewById(R.id.changjianwenti);
		userDeal = (RelativeLayout) findViewById(R.id.yonghuxieyi);
		lockCb = (CheckBox) findViewById(R.id.lock_checkbox);
		logoutBtn = (Button) findViewById(R.id.btn_logout);
		pfl = (PtrFrameLayout) findViewById(R.id.activity_settings_pfl);

	    // The checkbox starts from the stored flag, and the change listener added at the end
	    // writes back each later toggle; because the state is set before that listener exists,
	    // this first set does not go through it.
	    lockCb.setChecked(UserSharepreferenceHelper.isLockScreen());

		StoreHouseHeader header = new StoreHouseHeader(this);
		header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));

		header.initWithString("");
		pfl.setHeaderView(header);

		if(lockCb.isChecked()){
			UserSharepreferenceHelper.setLookScreen(true);
		}else{
			UserSharepreferenceHelper.setLookScreen(false);
		}


		// Every row uses the same item layout; initRly fills in its text and its icon.
		initRly(isLockRly,getString(R.string.setting_activity_startlock),R.drawable.unlocked);
		initRly(updateRly,getString(R.string.setting_activity_check_new),R.drawable.refresh);
		initRly(feedbackRly,getString(R.string.setting_activity_feedback),R.drawable.feed_back);
		initRly(aboutusRly,getString(R.string.setting_activity_aboutus),R.drawable.about_us);
		initRly(faq,getString(R.string.setting_activity_faq),R.drawable.iconfont_changjian);
		initRly(userDeal,getString(R.string.setting_activity_user_deal),R.drawable.yonghu);

		logoutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ConfirmLogoutDialog dialog = new ConfirmLogoutDialog(SettingActivity.this);
				dialog.show();

			}
		});

		updateRly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateAppUtils.update(SettingActivity.this, radioGroup);
			}
		});

		aboutusRly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(SettingActivity.this,
						AboutUsActivity.class);
				startActivity(mIntent);
			}
		});

		feedbackRly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the feedback screen through the agent that setUpUmengFeedback prepared.
				fb.startFeedbackActivity();
			}
		});


		faq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The FAQ and user-agreement rows both open UserDealActivity; only the "url" extra
				// passed to it differs.
				Intent intent = new Intent(SettingActivity.this, UserDealActivity.class);
				intent.putExtra("url", "http://static.app.example/1429600588811.html");
				startActivity(intent);
			}
		});


		userDeal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this, UserDealActivity.class);
				intent.putExtra("url", "http://static.app.example/appHtml/protocol.html");
				startActivity(intent);
			}
		});

		lockCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				UserSharepreferenceHelper.setLookScreen(b);
			}
		});
	}

    @Override
    protected void onResume() {
        super.onResume();
        bindPhone();
    }

    /**
     * Switches the phone section between two states based on the stored account phone. With a
     * number stored, it shows the masked number, the bound icon and the change-number entry, and
     * hides the bind button. With null or empty, which TextUtils.isEmpty treats the same, it shows
     * the not-bound icon and the bind button, and hides the number and the change entry.
     */
    private void bindPhone() {
        String phone_num = UserSharepreferenceHelper.getPmAcountPhone();
        if (!TextUtils.isEmpty(phone_num)) {
            // Keeps characters 0–2 and 7–10 and masks the middle four: "13812345678" becomes
            // "138****5678". The stored number must be at least 11 characters long.
            String savePhone = phone_num.substring(0, 3) + "****" + phone_num.substring(7, 11);
            phone_num_txt.setText(savePhone);
            bind_phone_icon.setImageResource(R.drawable.bind_phone_icon);
            band_phone_num_bg.setVisibility(View.GONE);
            update_phone_num.setVisibility(View.VISIBLE);
            phone_num_txt.setVisibility(View.VISIBLE);
        }else {
            bind_phone_icon.setImageResource(R.drawable.not_bind_phone_icon);
            phone_num_txt.setVisibility(View.GONE);
            band_phone_num_bg.setVisibility(View.VISIBLE);
            update_phone_num.setVisibility(View.GONE);
        }
    }

	/**
	 * Finds the text and image views inside the given row by the shared item ids, so each row
	 * passed in must contain both ids.
	 */
	private void initRly(RelativeLayout rly, String textStr, int imgId){
		TextView text = (TextView) rly.findViewById(R.id.other_info_item_text);
		ImageView imageView = (ImageView) rly.findViewById(R.id.other_info_item_img);
		text.setText(textStr);
		imageView.setImageDrawable(getResources().getDrawable(imgId));
	}

	@Override
	public void onClick(View v) {
		// Only views registered with this activity arrive here: both phone entries open
		// BindPhoneActivity, and the back container closes the screen.
		switch (v.getId()){

            case R.id.bind_phone_bg:
                startActivity(new Intent(this,BindPhoneActivity.class));
                break;
            case R.id.update_phone_num_rly:
				startActivity(new Intent(this,BindPhoneActivity.class));
                break;
			case R.id.back_container:

				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Creates the feedback agent, syncs it, turns off audio feedback, turns on feedback push, sets
	 * the welcome text and enables the push agent. The user-info upload then runs on a new thread,
	 * which keeps it off the main thread.
	 */
	private void setUpUmengFeedback() {
		fb = new FeedbackAgent(this);
		fb.sync();
		fb.closeAudioFeedback();
		fb.openFeedbackPush();
		fb.setWelcomeInfo("有什么相对我们说的吗？示例应用欢迎您提出宝贵意见！我们会及时处理！！！");
		PushAgent.getInstance(this).enable();
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				fb.updateUserInfo();
			}
		};
		new Thread(runnable).start();
	}
}
