/*
 * A three-step picker over one ListView: province, then city, then county, all read from the
 * built-in DatabaseHelper. mLevel decides which list a tapped position indexes and which step
 * comes next. Each show method reloads its list, refills the shared name list in place, updates
 * the title and notifies the adapter. The last tap returns the three chosen beans with result code
 * 1.
 */
package com.obdalin.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalin.mall.R;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.db.DatabaseHelper;
import com.obdalin.mall.model.CityListBean;
import com.obdalin.mall.model.CountyListBean;
import com.obdalin.mall.model.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择省市区：依次从内置地址库选省份、城市、区县，选完以结果码 1 返回
 * province_key、city_key、contry_key。
 */
public class SelectAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView tv_title;
    private ListView lv_address;

    private DatabaseHelper mDatabaseHelper;
    /**
     * Each list is replaced by a fresh database result; if the query throws, the previous list is
     * kept.
     */
    private List<ProvinceBean> mProvinceList = new ArrayList<>();
    private List<CityListBean.CityListItemBean> mCityList = new ArrayList<>();
    private List<CountyListBean.CountyListItemBean> mCountyList = new ArrayList<>();
    /**
     * Backing list of mAdapter, so it is cleared and refilled in place. Assigning a new list would
     * leave the adapter showing the old rows.
     */
    private List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    /**
     * The chosen province and city are kept until the county tap, when they go into the result
     * bundle.
     */
    private ProvinceBean mProvince;
    private CityListBean.CityListItemBean mCity;
    /**
     * 0 选省份，1 选城市，2 选区县
     */
    private int mLevel = 0;

    @Override
    protected int setContentView() {
        return R.layout.activity_select_address;
    }

    @Override
    protected void findViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_address = (ListView) findViewById(R.id.lv_address);
    }

    @Override
    protected void setListensers() {
        lv_address.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, because lv_address is only bound once the base onCreate has
        // run findViews.
        mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, mNames);
        lv_address.setAdapter(mAdapter);
        mDatabaseHelper = new DatabaseHelper(mContext);
        showProvince();
    }

    private void showProvince() {
        try {
            // If the query throws, mProvinceList stays empty on first load and the list shows no
            // rows.
            mProvinceList = mDatabaseHelper.getProvince();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNames.clear();
        for (ProvinceBean province : mProvinceList) {
            mNames.add(province.getProvince_name());
        }
        mLevel = 0;
        tv_title.setText(R.string.select_province);
        mAdapter.notifyDataSetChanged();
    }

    private void showCity() {
        try {
            // Requires mProvince, which onItemClick sets just before calling this. If getCity
            // throws, mCityList keeps its old content, but mNames is rebuilt from that same list,
            // so taps still match the visible rows.
            mCityList = mDatabaseHelper.getCity(mProvince.getProvince_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNames.clear();
        for (CityListBean.CityListItemBean city : mCityList) {
            mNames.add(city.getCity_name());
        }
        mLevel = 1;
        tv_title.setText(R.string.select_city);
        mAdapter.notifyDataSetChanged();
    }

    private void showCounty() {
        try {
            // Requires mCity, set in onItemClick just before this call.
            mCountyList = mDatabaseHelper.getCounty(mCity.getCity_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNames.clear();
        for (CountyListBean.CountyListItemBean county : mCountyList) {
            mNames.add(county.getCounty_name());
        }
        mLevel = 2;
        tv_title.setText(R.string.select_county);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the list that filled mNames for this level. For example, at level 1
        // tapping row 3 picks mCityList.get(3), because mNames was built from mCityList in the
        // same order.
        switch (mLevel) {
            case 0:
                mProvince = mProvinceList.get(position);
                showCity();
                break;
            case 1:
                mCity = mCityList.get(position);
                showCounty();
                break;
            case 2:
                Bundle bundle = new Bundle();
                // The key "contry_key" is spelled this way on purpose to match callers; they read
                // these three exact keys.
                bundle.putSerializable("province_key", mProvince);
                bundle.putSerializable("city_key", mCity);
                bundle.putSerializable("contry_key", mCountyList.get(position));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The result code is 1, not RESULT_OK, so callers must check for 1.
                setResult(1, intent);
                backActivity();
                break;
            default:
                break;
        }
    }
}
