/*
 * Shows store categories as a selectable list beside a container that holds one StoreTypeFragment
 * at a time. onCreate fills that container: with a search-mode fragment when the intent's "type"
 * is 2, and otherwise with a fragment for category id 0. It also requests the category list from
 * the server. Tapping a category highlights its row and swaps in that category's fragment. The
 * search button swaps in a search fragment built from the trimmed text field. Every swap replaces
 * whatever is in store_search_main, so only the latest choice is shown.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.fragment.StoreTypeFragment;
import com.lannoro.pmkoo.model.StoreTypeEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class StoreTypeActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView type_list;
    private RelativeLayout back_rel;
    private List<StoreTypeEntity> storeTypeEntities;
    private StoreTypeAdapter adapter;
    private ClearEditText search_edt;
    private RelativeLayout search_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_store_type);
        back_rel = (RelativeLayout) findViewById(R.id.store_rel_back);
        back_rel.setOnClickListener(this);
        search_bg = (RelativeLayout) findViewById(R.id.shop_search_bg);
        search_bg.setOnClickListener(this);
        search_edt = (ClearEditText) findViewById(R.id.store_search_edit);
        type_list = (ListView) findViewById(R.id.store_type_list);
        Intent intent = getIntent();
        // getIntExtra defaults to 0, so only an explicit 2 opens in search mode.
        if (2 == intent.getIntExtra("type", 0)) {
            search_edt.setText(intent.getStringExtra("search_text"));
            searchInto(intent.getStringExtra("search_text"));
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            StoreTypeEntity storeTypeEntity = new StoreTypeEntity();
            // The starting fragment gets an entity whose only field set here is id 0.
            storeTypeEntity.setGotyId(0);
            Fragment storeTypeFragment = StoreTypeFragment
                    .newInstance(storeTypeEntity);
            fragmentTransaction.replace(R.id.store_search_main,
                    storeTypeFragment);
            fragmentTransaction.commit();
        }
        // The adapter must exist before the request below, because the response callback calls
        // bindData on it.
        adapter = new StoreTypeAdapter();
        type_list.setOnItemClickListener(this);
        getStoreTypeList();
    }

    private void getStoreTypeList() {
        RequestParams params = new RequestParams();
        // The request sends no parameters; on failure nothing is shown, and storeTypeEntities
        // stays null.
        PmkerClient.post(NetConf.STORE_TYPE, params, new PmkerClient.Callback() {
            @Override
            public void handleResult(boolean isSuccess, String message,
                    com.alibaba.fastjson.JSONObject jsonObject) {
                if (isSuccess) {
                    storeTypeEntities = StoreTypeEntity
                            .getGoodsTypeEntityList(jsonObject);
                    adapter.bindData(storeTypeEntities);
                    // The adapter is attached only after data arrives, so the list is empty until
                    // then and item clicks cannot happen earlier.
                    type_list.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
            long arg3) {
        // The highlighted row changes first, then notifyDataSetChanged redraws the rows so the old
        // highlight is cleared.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        // position indexes the same list that was bound to the adapter, so the tapped row and the
        // chosen entity match.
        StoreTypeEntity storeTypeEntity = storeTypeEntities.get(position);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        Fragment typeFragment = StoreTypeFragment.newInstance(storeTypeEntity);
        fragmentTransaction.replace(R.id.store_search_main, typeFragment);
        fragmentTransaction.commit();
    }

    /**
     * Tracks a single selected row that starts at 0, so the first category is highlighted before
     * any tap.
     */
    class StoreTypeAdapter extends BaseAdapter {

        private int selectedPosition = 0;
        private List<StoreTypeEntity> list = new ArrayList<StoreTypeEntity>();
        private LayoutInflater mInflater = LayoutInflater
                .from(StoreTypeActivity.this.getApplicationContext());

        /**
         * Stores the caller's list reference rather than a copy; the caller must set the adapter
         * or notify for the change to show.
         */
        public void bindData(List<StoreTypeEntity> list) {
            this.list = list;
        }

        public StoreTypeAdapter() {

        }

        public void setSelectedPosition(int positon) {
            this.selectedPosition = positon;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions.
            return position;
        }

        private class ViewHolder {
            public TextView name;
            public RelativeLayout rey;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled, so a new view gets a holder stored in its tag, and a reused view
            // reads its holder back instead of calling findViewById again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.store_type_list_item,
                        null);
                holder.rey = (RelativeLayout) convertView
                        .findViewById(R.id.store_type_list_rey);
                holder.name = (TextView) convertView
                        .findViewById(R.id.store_type_itme_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getName());
            // Both branches set colours because a recycled row may still carry the highlight from
            // another position; with selectedPosition 2, row 2 gets white text on
            // login_normalbutton and every other row gets grey 153 text on Color_f6f6f6.
            if (selectedPosition == position) {
                holder.rey.setBackgroundResource(R.color.login_normalbutton);
                holder.name.setTextColor(Color.rgb(255, 255, 255));
            } else {
                holder.rey.setBackgroundResource(R.color.Color_f6f6f6);
                holder.name.setTextColor(Color.rgb(153, 153, 153));
            }
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.store_rel_back:
            finish();
            break;
         
        case R.id.shop_search_bg:
           StoreTypeEntity storeTypeEntity =new StoreTypeEntity();
           // Trimmed text is checked, so input of only spaces counts as empty and just shows a
           // toast without changing the fragment.
           if(TextUtils.isEmpty(search_edt.getText().toString().trim())) {
               Toast.makeText(getApplicationContext(), "请输入需要搜索的内容", Toast.LENGTH_SHORT).show();;
           }else{
               storeTypeEntity.setSearchName(search_edt.getText().toString().trim());
               // Search type 2 matches what searchInto sets for a search started from the intent.
               storeTypeEntity.setSearchType(2);
               FragmentManager fragmentManager = getSupportFragmentManager();
               FragmentTransaction fragmentTransaction = fragmentManager
                       .beginTransaction();
               Fragment storeTtypeFragment = StoreTypeFragment
                       .newInstance(storeTypeEntity);
               fragmentTransaction.replace(R.id.store_search_main,
                       storeTtypeFragment);
               fragmentTransaction.commit();
           }
            break;
        }
    }
    /**
     * Builds the same kind of search fragment as the search button, but uses the text as given,
     * without trimming or an empty check.
     */
    private void searchInto(String searchText) {
        StoreTypeEntity storeTypeEntity = new StoreTypeEntity();
        storeTypeEntity.setSearchName(searchText);
        storeTypeEntity.setSearchType(2);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        Fragment storeFragment = StoreTypeFragment
                .newInstance(storeTypeEntity);
        fragmentTransaction.replace(R.id.store_search_main,
                storeFragment);
        fragmentTransaction.commit();
    }
}
