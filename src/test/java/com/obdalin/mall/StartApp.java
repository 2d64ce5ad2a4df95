package com.obdalin.mall;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdalin.mall.activity.MainActivity;
import com.obdalin.mall.activity.NavigationActivity;
import com.obdalin.mall.constant.NetConstantValue;
import com.obdalin.mall.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app here: the stub backend on -Dport (a free one by default), the app pointed at it through
 * NetConstantValue.COMMONURI, the launcher activity in Robolectric; prints the texts the first screen shows.
 * Not part of the test run (its name is not a test name): see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("port", 0));
		NetConstantValue.COMMONURI = server.baseUrl();
		try {
			NavigationActivity launcher = Robolectric.buildActivity(NavigationActivity.class).setup().get();
			Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			View page = main.getSupportFragmentManager().getFragments().get(0).getView();
			List<String> texts = new ArrayList<>();
			for (int i = 0; i < 100 && !texts.toString().contains("¥") ; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
				texts.clear();
				collect(page, texts);
			}
			System.out.println("=== " + main.getString(R.string.app_name) + " (server " + server.baseUrl() + ") ===");
			for (String text : texts) {
				System.out.println(text);
			}
		} finally {
			server.stop();
		}
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
