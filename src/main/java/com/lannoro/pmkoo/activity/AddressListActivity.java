/*
 * Lists the signed-in user's saved addresses and lets them open the address editor. Each time the
 * screen becomes visible, onStart calls init, which posts the stored user id and token to the
 * address endpoint. A successful reply is parsed into addressEntities and handed to initData,
 * which switches between the list and the no-address hint and rebinds the adapter. onClick reads
 * the same addressEntities field to decide whether another address may be created.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.adapter.AddressAdapter;
import com.lannoro.pmkoo.model.store.AddressEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 该Activity用于显示用户所有的地址列表
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra key under which callers pass an int; onCreate stores it in action, defaulting
     * to 0 when the extra is absent.
     */
    public static String ACTION_TAG = "action";
    public int action = 0;
    private LinearLayout mBackContainer;
    private TextView addGoodsAddress;
    private TextView noAddressTxt;
    private ListView addresslistview;
    private AddressAdapter adapter;
    /**
     * Starts empty and is replaced whole by each successful load, so onClick sees a count of 0
     * until the first reply arrives.
     */
    private List<AddressEntity> addressEntities = new LinkedList<AddressEntity>();


    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    //参数 进入地址列表

    public final static int SELECT_ADDR = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list_activity);
        mBackContainer = (LinearLayout) findViewById(R.id.back_container);
        noAddressTxt = (TextView) findViewById(R.id.no_address_text);
        addGoodsAddress = (TextView) findViewById(R.id.add_goods_address_bg);
        addresslistview = (ListView) findViewById(R.id.goods_addresslist);
        addGoodsAddress.setOnClickListener(this);
        mBackContainer.setOnClickListener(this);
        adapter = new AddressAdapter(this);
        action = getIntent().getIntExtra(ACTION_TAG, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate reloads the list each time the screen comes back
        // into view, such as after returning from EditGoodsAddressActivity.
        init();
    }

    //发起网络请求 获取address地址
    private void init() {

        if (!AndroidUtils.isNetworkConnected(this)) {
            AndroidUtils.toastInCenter("请检查网络");
        }

        RequestParams params = new RequestParams();
        String token = UserSharepreferenceHelper.getToken();
        long userId = UserSharepreferenceHelper.getAccountId();
        // A request goes out only with a non-empty token and a positive user id; otherwise nothing
        // is fetched and the list and hint keep whatever visibility they already had.
        if (!"".equals(token) && userId > 0) {
            params.put("userId", userId);
            params.put("token", token);
            PmkerClient.post(NetConf.GET_ADDRESS, params, new PmkerClient.Callback() {
                @Override
                public void handleResult(boolean isSuccess, String msg, JSONObject data) {
                    if (isSuccess) {
                        addressEntities = AddressEntity.getaddressList(data);
                        initData(addressEntities);
                    }
                }
            });
        }


    }

    private void initData(List<AddressEntity> addressEntities) {
        // An empty reply hides the list and shows the no-address text; any non-empty reply does
        // the reverse.
        if (addressEntities.size() == 0) {
            addresslistview.setVisibility(View.GONE);
            noAddressTxt.setVisibility(View.VISIBLE);
        } else {
            noAddressTxt.setVisibility(View.GONE);
            addresslistview.setVisibility(View.VISIBLE);
        }
        adapter.bindData(addressEntities);
        addresslistview.setAdapter(adapter);
        addresslistview.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

    }

    //创建地址，点击跳入EditGoodsAddressActivity
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_goods_address_bg:
                // The check uses the current count: with 5 addresses the editor still opens, while
                // with 6 the add button is turned grey and nothing opens.
                if (addressEntities.size() <= 5) { //已有地址不超过5个时可新建
                    startActivity(new Intent(getApplicationContext(), EditGoodsAddressActivity.class));
                } else {
                    addGoodsAddress.setBackgroundResource(R.color.grey);
                }
                break;
            case R.id.back_container:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击地址项 无操作
    }
}
