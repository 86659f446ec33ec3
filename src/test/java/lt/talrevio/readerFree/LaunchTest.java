/*
 * Checks the launch path under Robolectric: the launcher intent scoped to this package must
 * resolve to ActivityBrowser, and starting that resolved activity must load the mobile site and
 * subscribe to the "default" push topic.
 */
package lt.talrevio.readerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherOpensTheSiteAndSubscribesToPush() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertEquals(ActivityBrowser.class.getName(), ri.activityInfo.name);

		// The recorded topics are cleared first, so the contains check passes only for a
		// subscription made by this launch.
		FirebaseMessaging.getInstance().topics.clear();
		Intent start = new Intent(main).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		// The class is loaded by the resolved name, so the activity started is exactly the one the
		// manifest lookup picked.
		ActivityBrowser a = (ActivityBrowser) Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(android.app.Activity.class), start).setup().get();

		WebView web = a.findViewById(R.id.myweb);
		assertEquals("http://m.talrevio.lt", shadowOf(web).getLastLoadedUrl());
		assertTrue(FirebaseMessaging.getInstance().topics.contains("default"));
	}
}
