/*
 * Reads province, city and county rows from an SQLite address file under the app's files directory
 * and turns each row into a model bean holding an id and a name. Each query method opens the
 * database, runs one query, copies the two columns row by row, then closes the cursor and the
 * database, so no connection stays open between calls. Cities are filtered by a province id and
 * counties by a city id, so a caller gets ids from one level before asking for the next.
 */
package com.obdalin.mall.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdalin.mall.model.CityListBean;
import com.obdalin.mall.model.CountyListBean;
import com.obdalin.mall.model.ProvinceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bundled address database; each call opens and closes its own connection.
 */
public class DatabaseHelper {

    public static DatabaseHelper databaseHelper;

    Context context;
    String dbPath;

    public DatabaseHelper(Context context){
        this.context = context;
        // The path is built once per instance: with a files directory of /data/data/app/files it
        // becomes /data/data/app/files/databases/address.db. openOrCreateDatabase with this full
        // path creates an empty file if none exists, so the province, city and county tables must
        // already be in place before any query runs.
        dbPath = context.getFilesDir() + File.separator + "databases" + File.separator + "address.db";
    }

    /**
     * Returns every row of the "province" table with no filter or sort order; an empty table gives
     * an empty list, not null.
     */
    public List<ProvinceBean> getProvince() {
        List<ProvinceBean> list = new ArrayList<>();
        SQLiteDatabase db = context.openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
        Cursor cursor = db.query("province", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            ProvinceBean provinceBean = new ProvinceBean();
            provinceBean.setProvince_id(cursor.getString(cursor.getColumnIndex("province_id")));
            provinceBean.setProvince_name(cursor.getString(cursor.getColumnIndex("province_name")));
            list.add(provinceBean);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns the cities of one province from the "city" table, in query order.
     */
    public List<CityListBean.CityListItemBean> getCity(String provinceId) {
        List<CityListBean.CityListItemBean> list = new ArrayList<>();
        SQLiteDatabase db = context.openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
        // The province id is bound to the "?" placeholder rather than joined into the SQL text; an
        // id with no matching rows yields an empty list.
        Cursor cursor = db.query("city", null, "province_id = ?", new String[]{provinceId}, null, null, null);
        while (cursor.moveToNext()) {
            CityListBean.CityListItemBean cityBean = new CityListBean.CityListItemBean();
            cityBean.setCity_id(cursor.getString(cursor.getColumnIndex("city_id")));
            cityBean.setCity_name(cursor.getString(cursor.getColumnIndex("city_name")));
            list.add(cityBean);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns the counties of one city from the "county" table, in query order.
     */
    public List<CountyListBean.CountyListItemBean> getCounty(String cityId) {
        List<CountyListBean.CountyListItemBean> list = new ArrayList<>();
        SQLiteDatabase db = context.openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
        // Same pattern as the city query: the city id is bound as a selection argument, and a city
        // with no counties returns an empty list.
        Cursor cursor = db.query("county", null, "city_id = ?", new String[]{cityId}, null, null, null);
        while (cursor.moveToNext()) {
            CountyListBean.CountyListItemBean countyBean = new CountyListBean.CountyListItemBean();
            countyBean.setCounty_id(cursor.getString(cursor.getColumnIndex("county_id")));
            countyBean.setCounty_name(cursor.getString(cursor.getColumnIndex("county_name")));
            list.add(countyBean);
        }
        cursor.close();
        db.close();
        return list;
    }
}
