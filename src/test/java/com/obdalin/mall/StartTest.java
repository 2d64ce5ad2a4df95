/*
 * Starts the launcher and checks that it hands over to MainActivity and finishes. It then checks
 * that the main pager has two pages and stays in step with the bottom radio buttons in both
 * directions.
 */
package com.obdalin.mall;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.obdalin.mall.activity.MainActivity;
import com.obdalin.mall.activity.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensMainWithBothPages() {
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		// Robolectric records the started intent instead of launching it, so the test builds
		// MainActivity from that intent itself.
		Intent next = Shadows.shadowOf(nav).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(nav.isFinishing());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		ViewPager pager = main.findViewById(R.id.vp_main);
		assertEquals(2, pager.getAdapter().getCount());
		((RadioButton) main.findViewById(R.id.rb_my)).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_mall)).isChecked());
		// Destroy runs the activity's teardown callbacks within the test.
		controller.destroy();
	}
}
