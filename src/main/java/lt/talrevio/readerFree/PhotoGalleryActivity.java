/*
 * Shows images full screen in a MediaScreen, starting at the position carried by the incoming
 * ArticleTag, and closes when an item is tapped. Images come either from photo news or from the
 * article the tag names. They are loaded through CoreActivity's loading thread and placed in the
 * media_wrap layout on the UI thread. On rotation the layout is inflated again and the same
 * MediaScreen moves into the new wrapper with the new screen width.
 */
package lt.talrevio.readerFree;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Image;
import lt.talrevio.layout.MediaScreen;

public class PhotoGalleryActivity extends CoreActivity {

	ArticleTag tag;
	List<Image> images = new ArrayList<Image>();
	MediaScreen ms = null;
	LinearLayout wrap = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_gallery);

		// tag.type picks the source: TYPE_FOTODAY means photo news, anything else means the
		// images of the article the tag names.
		tag = getIntent().getParcelableExtra("tag");
		wrap = (LinearLayout) findViewById(R.id.media_wrap);

		super.startLoadingThread();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("mano", "destroy media activity");
		ds.imgLoader.clearSoftCache(this);
		// Detaches drawables and child views of the whole body so they can be released together
		// with the activity.
		unbindDrawables(findViewById(R.id.body));
		System.gc();
	}

	private void unbindDrawables(View view) {
		// Clearing the callback unlinks the background drawable from the view that holds it.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
			}
		if (view instanceof ViewGroup) {
			// Children are handled depth first before the group itself is emptied.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();	
			} catch (Exception e) {
				Log.e("mano", "remove all views exception");
			}
		}
	}

	protected void loadActivityData() {
		try {
			if (tag.type == ArticleTag.TYPE_FOTODAY)
				images = ds.getFotoNews();
			else {
				Article article = ds.getArticleByTag(tag);
				// If no article is found, images keeps its previous value, an empty list on first
				// load.
				if (article != null)
					images = article.images;
			}
			runOnUiThread(updateActivity);
		} catch (Exception e) {
			Log.e("mano", "foto", e);
			runOnUiThread(failedToLoad);
			super.endLoadingThread();
		}
	}

	protected void updateActivity() {
		super.updateActivity();
		// The MediaScreen is built once and reused; later updates only replace its items.
		if (ms == null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int width = display.getWidth();
			ms = new MediaScreen(this);

			ms.setOnScreenItemClickListener(new MediaScreen.OnScreenItemClickListener() {
				@Override
				public void onClick(ArticleTag tag) {
					goBack();
				}
			});
			ms.width = width;
			ms.fullScreen = true;
			// Opens at the index from the tag; position 3 from the photo grid starts on the fourth
			// image.
			ms.activeFeature = tag.position;
		}
		ms.setItems(images);

		wrap.addView(ms);
		ms.redraw();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.wrap != null) {
			// A view can have only one parent, so the old wrapper must release ms before the new
			// wrapper can take it.
			this.wrap.removeAllViews();
			this.wrap = null;
		}
		setContentView(R.layout.activity_photo_gallery);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		this.wrap = (LinearLayout) findViewById(R.id.media_wrap);
		// the gallery may not be built yet if the data is still loading
		if ( this.ms != null ) {
			ms.width = width;
			wrap.addView(ms);
			ms.redraw();
		}
	}
	
	

	private void goBack() {
		finish();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		if ( this.ms != null ) {
			// Redraws the existing gallery each time the activity returns to the foreground;
			// before data arrives there is nothing to draw.
			this.ms.redraw();
		}
	}

}
