/*
 * Binds a phone number to the signed-in account through two user actions. Tapping the code button
 * validates the entered number, asks the server to send a verification code and, on success,
 * starts a 60-second TimeCount that disables the button and shows the remaining seconds. Tapping
 * the bind button validates the number and the code, then chains two posts: first a check that the
 * number is not already registered, and only after that a bind request carrying the stored user
 * id, token, number and code. A successful bind saves the new number locally, closes the screen
 * and, when the launching intent passed type 2, opens ShakeActivity.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;

/**
 *          * 设置绑定手机号界面 ：绑定手机号码，获取和输入验证码
 *
 * */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    //top导航 返回键
    private LinearLayout mBackContainer;

    private EditText bind_phone_num_edt;
    private EditText valid_code_edt;
    private RadioButton get_valid_code;
    private Button commit_bind;
    /**
     * Read from the "type" intent extra, defaulting to 0; only the value 2 changes behaviour, by
     * opening ShakeActivity after a successful bind.
     */
    private int type;

    /**
     * Created fresh on each successful code request; it keeps the code button unclickable until
     * its countdown ends.
     */
    private TimeCount time;// 倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        //顶部控制条
        mBackContainer = (LinearLayout) findViewById(R.id.back_container);
        mBackContainer.setOnClickListener(this);
        bind_phone_num_edt = (EditText) findViewById(R.id.bind_phone_edit);
        valid_code_edt = (EditText) findViewById(R.id.bind_validcode_edit);
        get_valid_code = (RadioButton) findViewById(R.id.bind_check_get_valid_code_bg);
        commit_bind = (Button) findViewById(R.id.bind_btn_phone);

        get_valid_code.setOnClickListener(this);
        commit_bind.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_container:
                finish();
                break;

            case R.id.bind_check_get_valid_code_bg: //获取验证码 发起请求 手机号以及验证码
                // An empty number and an invalid format each show their own toast and leave the
                // switch without sending anything.
                String mobile = bind_phone_num_edt.getText().toString().trim();
                //输入为空
                if (TextUtils.isEmpty(mobile)){
                    AndroidUtils.toastInCenter("请输入手机号码");
                    break;
                }
                //手机号格式错误
                if (!AndroidUtils.verifyMobile(mobile)){
                    AndroidUtils.toastInCenter("手机号格式错误");
                    break;
                }

                //传递手机号码请求验证码
                RequestParams params = new RequestParams();
                params.put("mobile",mobile);
                PmkerClient.post(NetConf.GET_VERIFICATION_CODE,params,new PmkerClient.Callback() {
                    @Override
                    public void handleResult(boolean isSuccess, String msg, JSONObject data) {
                        if (isSuccess){
                            AndroidUtils.toastInCenter("发送成功");
                            // The countdown starts only after the server confirms the send, so a
                            // failed request leaves the button usable for an immediate retry.
                            time = new TimeCount(60000, 1000);
                            time.start();
                            // TimeCount.onFinish puts the juse background back when the countdown
                            // ends.
                            get_valid_code.setBackgroundResource(R.drawable.huise);
                            return;
                        }
                        AndroidUtils.toastInCenter("发送失败");
                    }
                });


                break;

            case R.id.bind_btn_phone:
                // Copied into final locals so the nested callbacks below use the values as they
                // were when the button was tapped, even if the fields are edited meanwhile.
                final String phone_num = bind_phone_num_edt.getText().toString().trim();
                final String valid_code = valid_code_edt.getText().toString().trim();
                //输入为空
                if (TextUtils.isEmpty(phone_num)) {
                    AndroidUtils.toastInCenter("输入手机号");
                    break;
                }
                //手机号格式错误
                if (!AndroidUtils.verifyMobile(phone_num)) {
                    AndroidUtils.toastInCenter("手机号格式错误");
                    break;
                }
                //验证码输入为空
                if (TextUtils.isEmpty(valid_code)) {
                    AndroidUtils.toastInCenter("输入验证码");
                    break;
                }

                //验证该手机号是否被注册
                RequestParams auth_phone_params =  new RequestParams();
                auth_phone_params.put("mobile",phone_num);
                PmkerClient.post(NetConf.GETMOBILE_URL, auth_phone_params, new PmkerClient.Callback() {
                    @Override
                    public void handleResult(boolean isSuccess, String msg, JSONObject data) {
                        if (isSuccess){
                            boolean isRegister = data.getBooleanValue("status");//true:未注册
                            if (isRegister){
                                final long userId = UserSharepreferenceHelper.getAccountId();
                                final String token = UserSharepreferenceHelper.getToken();
                                RequestParams bindParams = new RequestParams();

                                bindParams.put("userId",userId);
                                bindParams.put("token",token);
                                bindParams.put("mobile",phone_num);
                                bindParams.put("vcode",valid_code);

                                PmkerClient.post(NetConf.BINGMOBILE_URL, bindParams, new PmkerClient.Callback() {
                                    @Override
                                    public void handleResult(boolean isSuccess, String msg, JSONObject data) {
                                        if (isSuccess){
                                            // The local copy of the phone number is updated only
                                            // after the server has accepted the bind, which keeps
                                            // it in step with the account.
                                            UserSharepreferenceHelper.setPmAcountPhone(phone_num);//手机号码变更
                                            AndroidUtils.toastInCenter("绑定成功");
                                            System.out.print(data);
                                            // finish() only marks this screen to close, so the
                                            // ShakeActivity start below still runs and the new
                                            // screen replaces this one.
                                            finish();
                                            if (type == 2){
                                                Intent intent = new Intent(BindPhoneActivity.this, ShakeActivity.class);
                                                startActivity(intent);
                                            }

                                        } else {
                                            // A server message is shown when present; an empty one
                                            // falls back to the generic bind-failed text.
                                            AndroidUtils.toastInCenter(TextUtils.isEmpty(msg) ? "绑定失败" : msg);
                                        }
                                    }
                                });
                            }else {
                                AndroidUtils.toastInCenter("手机号已注册，换个号码试试吧");
                            }
                        } else {
                            AndroidUtils.toastInCenter(TextUtils.isEmpty(msg) ? "绑定失败" : msg);
                        }
                    }
                });

                break;
        }
    }

    /**
     * Drives the verification-code button while a code is pending: each tick keeps it unclickable
     * and shows the seconds left, and the finish restores its label, clickability and juse
     * background.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            get_valid_code.setText("重新验证");
            get_valid_code.setClickable(true);
            get_valid_code.setBackgroundResource(R.drawable.juse);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            get_valid_code.setClickable(false);
            // Integer division truncates, so 59999 ms left is shown as 59秒 and 1500 ms is shown as
            // 1秒.
            get_valid_code.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
