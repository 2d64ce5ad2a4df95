/*
 * onCreate stores the application context for static access and initialises ImageLoader. It then
 * copies the database unless the version stored through UserUtil already equals DB_VERSION.
 * Activities enter and leave the list through the package-private addActivity and removeActivity,
 * in opening order, and clearTempActivityInBackStack relies on that order.
 */
package com.obdalin.mall.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdalin.mall.utils.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the global context and the list of open activities, sets up ImageLoader
 * and copies the bundled address.db into files/databases when its version changes.
 */
public class MyApplication extends Application {
	/**
	 * Raising this value makes the next start copy address.db again, over the old file.
	 */
	private static final String DB_VERSION = "1";

	private static Context mContext;
	private static List<Activity> mActivityList = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		copyAddressDB();
	}

	public static Context getGlobalContextContext() {
		return mContext;
	}

	static void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	static void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * Finishes every tracked activity above the topmost one of the given class.
	 */
	public void clearTempActivityInBackStack(Class<?> cls) {
		// Scans a copy, newest first; e.g. with A, B, C, D tracked and cls the class of B, C and D
		// are finished; without a match nothing is finished.
		List<Activity> activities = new ArrayList<>(mActivityList);
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass() == cls) {
				for (int j = i + 1; j < activities.size(); j++) {
					activities.get(j).finish();
				}
				return;
			}
		}
	}

	private void copyAddressDB() {
		if (DB_VERSION.equals(UserUtil.getDBVersion(this))) {
			return;
		}
		try {
			File dbFile = new File(getFilesDir(), "databases/address.db");
			// The databases folder is created first because FileOutputStream cannot create a
			// missing parent directory.
			dbFile.getParentFile().mkdirs();
			InputStream in = getAssets().open("address.db");
			OutputStream out = new FileOutputStream(dbFile);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			// The version is stored only after a full copy, so an IOException leaves the old
			// version and the copy runs again on the next start.
			UserUtil.setDBVersion(this, DB_VERSION);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
