/*
 * Builds VideoScreen, MediaScreen and CustomArticleAdapter directly from the application context
 * under Robolectric, with no activity, and checks that they handle empty data and touch. The touch
 * helper sends events to a laid-out pager and counts taps through its listener.
 */
package lt.talrevio.layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Image;
import lt.talrevio.data.objects.RowObject;
import lt.talrevio.readerFree.CustomArticleAdapter;
import lt.talrevio.readerFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pagers and the article row adapter as a layout or a list builds them. */
@RunWith(RobolectricTestRunner.class)
public class PagersTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Each action in turn becomes one event at 50,50 with the same down time and an event time 50
	 * ms later, so the point never moves between events.
	 */
	private static void touch(View v, int... actions) {
		long t = SystemClock.uptimeMillis();
		for (int a : actions) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, a, 50, 50, 0));
	}

	@Test
	public void aVideoPagerFromALayoutClearsAndTakesOnlyAReleaseAsATap() {
		// Passing a null AttributeSet builds the pager through its layout constructor with no
		// attributes; clear and redraw then run on an empty pager.
		VideoScreen vs = new VideoScreen(ctx, null);
		vs.clear();
		vs.redraw();
		// Measuring and laying out at 300 by 200 gives the pager a real size before it receives
		// touches.
		vs.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		vs.layout(0, 0, 300, 200);
		List<ArticleTag> taps = new ArrayList<ArticleTag>();
		vs.setOnScreenItemClickListener(taps::add);
		// A press ended by ACTION_CANCEL must not count as a tap, while a press ended by ACTION_UP
		// must count exactly once.
		touch(vs, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
		assertEquals(0, taps.size());
		touch(vs, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals(1, taps.size());
	}

	@Test
	public void aFirstImagePagerWithoutImagesAndABlockRowDrawWithoutFailing() {
		MediaScreen ms = new MediaScreen(ctx);
		// With onlyFirst set and an empty image list, redraw must leave the first child with no
		// children instead of failing.
		ms.onlyFirst = true;
		ms.setItems(new ArrayList<Image>());
		ms.redraw();
		assertEquals(0, ((ViewGroup) ms.getChildAt(0)).getChildCount());

		CustomArticleAdapter adapter = new CustomArticleAdapter(ctx);
		RowObject block = new RowObject();
		// The row typed 2, named block here, must render with its title in the title view.
		block.type = 2;
		block.title = "Lietuvoje";
		List<RowObject> rows = new ArrayList<RowObject>();
		rows.add(block);
		adapter.setItems(rows);
		// A FrameLayout gives inflation a real parent, and a null convertView forces a freshly
		// built row.
		View row = adapter.getView(0, null, new FrameLayout(ctx));
		assertEquals("Lietuvoje", ((TextView) row.findViewById(R.id.title)).getText().toString());
	}
}
