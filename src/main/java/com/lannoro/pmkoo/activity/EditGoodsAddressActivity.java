/*
 * Lets the user enter a shipping address and submit it. Tapping the region field opens a selector
 * whose callback fills both the region text and the postcode. Saving validates the fields in
 * order, stopping at the first failure with a toast, and only then posts the address. A successful
 * reply closes the screen; a failed one shows the server's tip and leaves the form open for
 * correction.
 */
package com.lannoro.pmkoo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.AddressSelectorDialog;
import com.utils.AndroidUtils;

/**
 * 修改地址
 */
public class EditGoodsAddressActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText name;              //收件人
    private EditText phoneNum;          //手机号
    private EditText address;           //地址
    private EditText postcode;          //邮编
    private TextView saveAddress;       //保存地址
    /**
     * Filled only by the selector dialog; its text, not separate province or city values, becomes
     * the start of consigneeAddr.
     */
    private TextView region;
    private LinearLayout mBackContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_goods_address_activity);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        name = (EditText) findViewById(R.id.edit_goods_address_name);
        phoneNum = (EditText) findViewById(R.id.edit_goods_address_phone_num);
        address = (EditText) findViewById(R.id.edit_goods_address_xiangxidizhi);
        postcode = (EditText) findViewById(R.id.edit_goods_address_postcode);
        saveAddress = (TextView) findViewById(R.id.edit_goods_address_save);
        region = (TextView) findViewById(R.id.edit_goods_address_diqu);
        region.setOnClickListener(this);
        saveAddress.setOnClickListener(this);
        mBackContainer = (LinearLayout) findViewById(R.id.back_container);
        mBackContainer.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_goods_address_diqu:
                AddressSelectorDialog addressSelectorDialog = new AddressSelectorDialog(
                        this);
                addressSelectorDialog
                        .addListener(new AddressSelectorDialog.AddressSelectorListener() {
                            @Override
                            public void callback(String province, String city,
                                                 String area, String postCode) {
                                // Province and city are joined with a space but city and area are
                                // not, so "A", "B", "C" shows as "A BC".
                                region.setText(province + " " + city + area);
                                // Replaces any typed postcode with the selector's one, though the
                                // field stays editable afterwards.
                                postcode.setText(postCode);
                            }
                        });

                addressSelectorDialog.show();
                break;

            case R.id.edit_goods_address_save:

                // Only warns; validation and the request still go ahead.
                if (!AndroidUtils.isNetworkConnected(this)) {
                    AndroidUtils.toastInCenter("请检查网络");
                }

                // Each failed check has already shown its own toast, so nothing more is done here.
                if (this.checkDataFormat()) {
                    updateaddress();
                }
                break;

            case R.id.back_container:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 数据校验
     */
    private boolean checkDataFormat() {

        String nameStr = name.getText().toString();
        String phoneNumStr = phoneNum.getText().toString();
        String addrStr = address.getText().toString();
        String postCodeStr = postcode.getText().toString();
        String regionStr = region.getText().toString();

        // Checks run in form order and return at the first failure, so an empty name with a bad
        // phone reports only the name.
        if (AndroidUtils.isNullOrEmptyString(nameStr)) {
            AndroidUtils.toastInCenter("请填写收货人");
            return false;
        }

        // Counts String length, that is UTF-16 units, so a name of 11 characters is rejected.
        if (nameStr.length() > 10) {
            AndroidUtils.toastInCenter("收货人名字过长");
            return false;
        }

        if (AndroidUtils.isNullOrEmptyString(phoneNumStr)) {
            AndroidUtils.toastInCenter("请填写手机号码");
            return false;
        }
        if (!AndroidUtils.verifyMobile(phoneNumStr)) {
            AndroidUtils.toastInCenter("手机号码格式不正确");
            return false;
        }
        if (AndroidUtils.isNullOrEmptyString(regionStr)) {
            AndroidUtils.toastInCenter("请选择地区");
            return false;
        }
        if (AndroidUtils.isNullOrEmptyString(addrStr)) {
            AndroidUtils.toastInCenter("请填写收货地址");
            return false;
        }
        // There is no separate emptiness check for the postcode; verifyPostCode alone decides
        // whether an empty value passes.
        if (!AndroidUtils.verifyPostCode(postCodeStr)) {
            AndroidUtils.toastInCenter("请正确填写邮编");
            return false;
        }

        return true;
    }

    /**
     * 访问接口
     */
    private void updateaddress() {
        RequestParams params = new RequestParams();
        String token = UserSharepreferenceHelper.getToken();
        long userId = UserSharepreferenceHelper
                .getAccountId();

        // Sends only with a non-empty token and a positive user id; otherwise the tap does nothing
        // visible.
        if (!"".equals(token) && userId > 0) {
            params.put("userId", userId);
            params.put("token", token);
            params.put("consigneeName", name.getText().toString());
            params.put("consigneeTel", phoneNum.getText().toString());
            // Region text and street detail are joined with no separator, so the detail should not
            // rely on a leading space.
            params.put(
                    "consigneeAddr",
                    region.getText().toString()
                            + address.getText().toString());
            params.put("postCode", postcode.getText().toString());
            params.put("isDefault", 2);
            PmkerClient.post(
                    NetConf.ADD_ADDRESS, params,
                    new PmkerClient.Callback() {

                        @Override
                        public void handleResult(boolean isSuccess,
                                                 String tip, JSONObject data) {
                            if (isSuccess) {
                                // Closes the form and returns to the screen that opened it.
                                finish();
                            } else {
                                // Shows the server's message and keeps the entered data for
                                // another try.
                                AndroidUtils.toastInCenter(tip);
                            }
                        }

                    });
        }
    }
}
