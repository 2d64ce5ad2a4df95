package com.obdalin.mall.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdalin.mall.model.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bundled address database; each getProvince call opens and closes its own connection.
 */
public class DatabaseHelper {

    public static DatabaseHelper databaseHelper;

    Context context;
    String dbPath;

    public DatabaseHelper(Context context){
        this.context = context;
        dbPath = context.getFilesDir() + "\\" + "databases" + "\\" + "address.db";
    }

    /**
     * Returns one ProvinceBean per row of the "province" table, in query order; an empty table
     * yields an empty list, never null.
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
}
