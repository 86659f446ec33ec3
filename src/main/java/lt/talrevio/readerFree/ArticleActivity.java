/*
 * Shows a single article on Android and lets the user move to neighbouring articles in its
 * category, star it or share it. onCreate reads an ArticleTag from the intent, or builds one from
 * flat widget extras, and starts the inherited loading thread. loadActivityData resolves the
 * category and article through the data source ds and hands the outcome to the UI thread as
 * updateActivity or failedToLoad. updateActivity rebuilds the view tree in createLayout, then
 * fillLayout writes text, media and listeners into it. tag, category, article and articleCount are
 * shared state; switchArticle changes tag's index and id and reloads, with canFling blocking
 * flings until the reload ends.
 */
package lt.talrevio.readerFree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.Image;
import lt.talrevio.data.objects.RowObject;
import lt.talrevio.layout.ArticleScrollView;
import lt.talrevio.layout.ArticleScrollView.OnCustomFlingListener;
import lt.talrevio.layout.MediaScreen;
import lt.talrevio.layout.MediaScreen.OnScreenItemClickListener;
import lt.talrevio.layout.ModalPopup;

public class ArticleActivity extends CoreActivity implements OnClickListener {
	/**
	 * Current position: type, category index (-2 marks a widget launch), article index and id;
	 * switchArticle and loadActivityData both rewrite it.
	 */
	private ArticleTag tag;
	private Category category = null;
	private Article article = null;
	
	/**
	 * Size of the loaded category's article list, the upper bound when stepping to a higher index.
	 */
	private int articleCount = 0;
	private int categoryCount = 0;
	
	MediaScreen ms = null;
	MediaController mc = null;
	VideoView videoView = null;
	ModalPopup mp = null;
	
	/**
	 * Cleared at the start of switchArticle and set again by updateActivity or when no step is
	 * possible, so flings that arrive during a reload are ignored.
	 */
	boolean canFling = true;
	boolean loadLastArticleInCat = false;
	/**
	 * Set after each successful fill and cleared by showMedia, so onResume refills the view on
	 * other returns but not after the media viewer.
	 */
	boolean updateOnResume = false;
	boolean isFavorited = false;
	
	/**
	 * Non-zero only for widget launches, which rebuild the tag from extras and hide the article
	 * subtitle.
	 */
	int widgetId = 0;
	
/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		
		Intent i = getIntent();
		tag = i.getParcelableExtra("tag");
		
		forceMenu = i.getBooleanExtra("forceMenu", false);
		
		Bundle bun = i.getExtras();
		widgetId = bun.getInt("widgetId", 0);
		
		if( widgetId != 0 ) {
			tag = new ArticleTag();
			tag.articleIndex = bun.getInt("articleIndex", -1);
			// The -2 category index makes loadActivityData store the loaded article in
			// ds.widgetArticle.
			tag.categoryIndex = -2;
			tag.type = bun.getInt("articleType", 0);
			tag.categoryId = -1;
			tag.articleId = bun.getString("articleId");
		}

		// Loading must start after tag is set, because loadActivityData reads it.
		super.startLoadingThread();
	}
	
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.button_star:
			if( article != null ) switchFavorite();
			break;
			
		case R.id.button_share:
			if( article != null ) share(article.title, article.title + "\n" + article.getUrl(tag));
			break;
		}
	}
	
	private void switchFavorite(){
		if( isFavorited ) {
			// This toggles against the cached isFavorited flag, which loadActivityData refreshes.
			ds.deleteFavoritedArticle(article.sid);
			isFavorited = false;
		} else {
			// The saved copy records its section type and takes the icon's large URL as imageURL,
			// which createVideoScreen uses when icon is null.
			article.sectionID = tag.type;
			if( article.icon != null ) article.imageURL = article.icon.largeURL;
			
			ds.saveArticle(article, true);
			isFavorited = true;
		}
		
		updateStarButton();
	}
	
	protected void loadActivityData() {
		try {
			ds.loadSettings();
			// A tag with no category, block or search string takes its index from the category
			// field once one is loaded; before that the category is looked up.
			if( tag.categoryIndex == -1 && tag.blockIndex == -1 && tag.searchStr == null && category != null ) {
				tag.categoryIndex = category.index;
			} else {
				category = ds.getCategory(tag);
			}
			
			// The article is looked up by the tag, and articleCount is taken from the same
			// category so switchArticle can bound the index.
			article = ds.getArticleByTag(tag);
			articleCount = category.articles.size();
			
			if( tag.categoryIndex == -2 ) ds.widgetArticle = article;

			// Re-derives articleIndex by a case-insensitive sid match, and the last match wins;
			// with sids a, b, c and article sid "B" the index becomes 1. With no match the old
			// index stays.
			int tx = 0;
			for( Article at : category.articles ) {
				if( at.sid.equalsIgnoreCase(article.sid) ) tag.articleIndex = tx;
				
				tx++;
			}
			
			isFavorited = ds.isArticleFavorited(article.sid);
			
			runOnUiThread(updateActivity);
		} catch (Exception e) {
			runOnUiThread(failedToLoad);
			
			Log.e("mano","Klaida: ", e);
		}
	}
	
	/**
	 * Ends the loading state, shows an error toast and reveals the refresh view; tapping it hides
	 * it again and restarts the loading thread.
	 */
	protected void failedToLoad() {
		super.endLoadingThread();
		super.setMaintitle(tag.type);
		
		toastThis("Nepavyko užkrauti duomenų.");
		
		View v = findViewById(R.id.refresh_in_splash);
		if( v != null ) {
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					startLoadingThread();
				}
			});
		}
	}
	
	/**
	 * createLayout must run first because it replaces the content view; fillLayout then finds its
	 * views in the new tree, and only then are flings allowed again.
	 */
	protected void updateActivity() {
		super.updateActivity();
		
		createLayout();

		super.setMaintitle(tag.type);
		super.setArticleSubtitle(category.title);
		
		fillLayout(true);

		super.hitCounter();
		
		canFling = true;
	}
	
	/**
	 * showAd is true for a full load and false for the refill from onResume.
	 */
	private void fillLayout(boolean showAd) {
		if( article != null ) {
			if( showAd ) super.showAd(false);
			
			boolean articleHasImages = false;
			
			if( article.images.size() > 0 ) articleHasImages = true;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The size preference is stored as a string and parsed; the title is 2 sp larger, so
			// the default 14 gives a 14 sp body and a 16 sp title.
			float textSize = Integer.parseInt(prefs.getString("articleTextSize", "14"));
			boolean showArticleImages = prefs.getBoolean("showArticleImages", true);
			
			TextView ttv = (TextView)findViewById(R.id.article_title);
			ttv.setText(article.title);
			ttv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 2 + textSize);
			
			TextView tvv = (TextView)findViewById(R.id.article_view);
			tvv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			
			// The header puts the date, then the author, each on its own line, then a blank line;
			// with both present the text becomes date, newline, author, two newlines, body.
			String infoStr = "";
			if( article.author != null && article.date != null ) {
				infoStr = article.date + "\n" + article.author + "\n\n";
			} else if( article.author != null ) {
				infoStr = article.author + "\n\n";
			} else if( article.date != null ) {
				infoStr = article.date + "\n\n";
			}
			String text = infoStr + article.text;
			tvv.setText(text);
			tvv.postInvalidate();
			
			TextView cmntv = (TextView)findViewById(R.id.comment_count);
			cmntv.setText("" + article.commentCount);
			
			// Video articles always get the video screen; other articles show media only when they
			// have images and the image preference is on.
			if( tag.type == ArticleTag.TYPE_VIDEO ) {
				createVideoScreen();
			} else {
				if( articleHasImages && showArticleImages ) createMediaScreen();
			}

			updateOnResume = true;
		} else {
			// With no article only a toast is shown, but the share and star buttons are still
			// wired; their handlers check for a null article.
			Context context = getApplicationContext();
	    	CharSequence text = "Nepavyko užkrauti straipsnio.";
	    	int duration = Toast.LENGTH_SHORT;

	    	Toast toast = Toast.makeText(context, text, duration);
	    	toast.show();
		}
		
		if( widgetId != 0) hideArticleSubttile();
		
		findViewById(R.id.button_share).setOnClickListener(this);
		findViewById(R.id.button_star).setOnClickListener(this);
	}
	
	/**
	 * Sizes the media area from the shorter screen side at a 4:3 ratio, so a 720×1280 display
	 * gives 720×540. The MediaController is created once and reused. The hover image covers the
	 * video, and tapping it opens showMedia.
	 */
	private void createVideoScreen() {
		LinearLayout mw = (LinearLayout)findViewById(R.id.media_wrap);
		RelativeLayout ll = (RelativeLayout)View.inflate(this, R.layout.video_item, null);
		mw.removeAllViews();
		mw.addView(ll);
		mw.setVisibility(View.VISIBLE);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		int width = (display.getWidth() < display.getHeight()) ? display.getWidth() : display.getHeight();
		int height = (int) (width * .75);
		mw.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		
		if( mc == null ) mc = new MediaController(this);
		
		videoView = (VideoView)findViewById(R.id.video);
		videoView.setMediaController(mc);
		mc.setMediaPlayer(videoView);
		
		Uri uri = Uri.parse(article.videoSrc);

		RelativeLayout rl = (RelativeLayout)findViewById(R.id.video_hover);
		rl.setVisibility(View.VISIBLE);
		
		ImageView iv = (ImageView)findViewById(R.id.video_hover_image);
		if( article.icon != null ) {
			iv.setTag(article.icon.largeURL);
			ds.imgLoader.DisplayImage(article.icon.largeURL, null, iv);
		} else if( article.imageURL != null) {
			iv.setTag(article.imageURL);
			ds.imgLoader.DisplayImage(article.imageURL, null, iv);
		}
		
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				showMedia();
			}
		});

		videoView.setVideoURI(uri);
	}
	
	/**
	 * The MediaScreen is built once and reused across articles; its height is 0.70 of the shorter
	 * screen side, so 720 gives 504.
	 */
	private void createMediaScreen() {
		if( ms == null ) { 
			ms = new MediaScreen(this);
			ms.setOnScreenItemClickListener(new OnScreenItemClickListener() {
				public void onClick(ArticleTag tag) {
					showMedia();
				}
			});
			
			ms.onlyFirst = true;
		}
		
		LinearLayout mw = (LinearLayout)findViewById(R.id.media_wrap);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		int width = (display.getWidth() < display.getHeight()) ? display.getWidth() : display.getHeight();
		int height = (int) (width * .70);
		ms.width = width;
		mw.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		
		// On a refill from onResume the reused MediaScreen may still be a child of this wrapper,
		// and it must lose its parent before being added again.
		mw.removeAllViews();
		mw.addView(ms, 0);
		
		if( article.images.size() > 0 || article.icon != null ) {
			ms.setVisibility(View.VISIBLE);
			mw.setVisibility(View.VISIBLE);
			
			// Without gallery images the icon alone is shown as a one-item list.
			if( article.images.size() == 0 ) {
				List<Image> imglist = new ArrayList<Image>();
				imglist.add(article.icon);
				ms.setItems(imglist);
			} else {
				ms.setItems(article.images);
			}
		
			ms.redraw();
		} else {
			ms.setVisibility(View.GONE);
			mw.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clears updateOnResume so returning from the viewer does not rebuild the article view.
	 */
	private void showMedia() {

		updateOnResume = false;
		
		if( tag.type == ArticleTag.TYPE_VIDEO ) {
			super.showVideoPlayer(tag);
		} else {
			super.showMedia(tag);
		}
	}
	
	private void playVideo() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.video_hover);
		rl.setVisibility(View.GONE);
		videoView.requestFocus();
		videoView.start();
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);
	}
	
	private void createLayout() {
		
		Log.v("mano","arturl: " + article.getUrl(tag));
		
		// Detaches the reused MediaScreen from the old wrapper before the content view is
		// replaced, so fillLayout can add it to the new wrapper.
		LinearLayout mw = (LinearLayout)findViewById(R.id.media_wrap);
		if( mw != null ) mw.removeAllViews();
		
		super.setContentView(R.layout.activity_article);
		super.setCommonListeners();

		RelativeLayout cw = (RelativeLayout)findViewById(R.id.content_wrap);
		RelativeLayout cl = (RelativeLayout)View.inflate(this, R.layout.activity_article_content, null);
		cw.addView(cl);
		
		ImageButton btnPrev = (ImageButton)findViewById(R.id.button_prev);
		ImageButton btnNext = (ImageButton)findViewById(R.id.button_next);
		
		findViewById(R.id.button_articles).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				gotoArticleList(tag);
			}
		});
		
		findViewById(R.id.button_rubrikos).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				showSections();
			}
		});
		
		btnPrev.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Prev passes 1, which lowers the index, and next passes -1, which raises it;
				// flings pass their direction through the same rule.
				switchArticle(1);
			}
		});
		
		btnNext.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				switchArticle(-1);				
			}
		});
		
		// Built once and kept across layout rebuilds; it acts only while canFling is true.
		if( flingListener == null ) {
			flingListener = new OnCustomFlingListener() {
				public void onCustomFling(int direction) {
					if( canFling ) switchArticle(direction);
				}
			};
		}
		
		ArticleScrollView asv = (ArticleScrollView)findViewById(R.id.asv);
		asv.setOnCustomFlingListener(flingListener);
		
		TextView cmntv = (TextView)findViewById(R.id.comment_count);
		cmntv.setOnClickListener(commentClickListener);
		
		updateStarButton();
	}
	
	/**
	 * Reflects the cached isFavorited flag, so it must be called after that flag changes.
	 */
	public void updateStarButton() {
		ImageButton starButton = (ImageButton)findViewById(R.id.button_star);
		if( isFavorited ) {
			starButton.setImageDrawable(getResources().getDrawable(R.drawable.starred));
		} else {
			starButton.setImageDrawable(getResources().getDrawable(R.drawable.stargray));
		}
	}

	public void onResume() {
		super.onResume();
	
		// Refills without showing an ad, using the already loaded article.
		if( updateOnResume ) fillLayout(false);
	}
	
	private void showSections() {
		showPopup();
	}
	
	/**
	 * Builds a new popup each time, with its title and category list chosen by the tag type. Rows
	 * follow the list order, so the clicked position is the category index that
	 * gotoCategoryByIndex receives.
	 */
	public void showPopup() {
		mp = new ModalPopup(this);
		mp.setContentView(R.layout.popup_sections);
		
		mp.setOnBackgroundClickListener(new ModalPopup.OnBackgroundClickListener() {
			public void backgroundClick() {
				hidePopup();
			}
		});
		
		mp.setOnListItemClickListener(new ModalPopup.OnListItemClickListener() {
			public void itemClick(int pos) {
				gotoCategoryByIndex(pos);
				hidePopup();
			}
		});
		
		List<RowObject> rows = new ArrayList<RowObject>();
		List<Category> catList = null;
		
		switch( tag.type ) {
		case ArticleTag.TYPE_NEWS:
			mp.setTitle("Naujienų rubrikos");
			catList = ds.getNewsCategoryList();
		break;
		
		case ArticleTag.TYPE_PAPER:
			mp.setTitle("Dienraščio rubrikos");
			catList = ds.getPaperCategoryList();
		break;
		
		case ArticleTag.TYPE_VIDEO:
			mp.setTitle("Video rubrikos");
			catList = ds.getVideoCategoryList();
		break;
		}
		
		int count = catList.size();
		for( int i = 0; i < count; i++) {
			RowObject r = new RowObject();
			r.title = catList.get(i).title;
			rows.add(r);
		}
		
		mp.setRows(rows);
		
		ViewGroup vg = (ViewGroup)findViewById(R.id.body);
		vg.addView(mp);
	}
	
	/**
	 * Opens the article list of the chosen category of the same type, starting from article 0.
	 */
	public void gotoCategoryByIndex(int pos) {
		ArticleTag tg = new ArticleTag();
		tg.categoryIndex = pos;
		tg.type = tag.type;
		tg.articleIndex = 0;
		super.gotoArticleList(tg);
	}
	
	public void hidePopup() {
		ViewGroup vg = (ViewGroup)findViewById(R.id.body);
		
		// Removes only the popup held in mp, which is the most recently shown one.
		if( vg != null ) if( mp != null ) vg.removeView(mp);
	}
	
	/**
	 * With articleCount 5 and index 4, direction -1 fails the bound check, so nothing loads and
	 * canFling is restored; with index 2, direction 1 moves to index 1 and loads that article's
	 * sid.
	 */
	private void switchArticle(int direction) {
		canFling = false;
		
		boolean shouldLoad = false;
		
		if( direction < 0 ) {
			if( tag.articleIndex < articleCount-1 ) {
				tag.articleIndex += 1;
				tag.articleId = category.articles.get(tag.articleIndex).sid;
				shouldLoad = true;
			}
		} else {
			if( tag.articleIndex > 0 ) {
				tag.articleIndex -= 1;
				tag.articleId = category.articles.get(tag.articleIndex).sid;
				shouldLoad = true;
			}
		}
		
		if( shouldLoad ) {
			// Clearing article first means a failed reload does not leave the previous article in
			// place; here loadActivityData runs on the calling thread.
			article = null;
			loadActivityData();
		} else {
			canFling = true;
		}
	}
	
	ArticleScrollView.OnCustomFlingListener flingListener;
	OnClickListener commentClickListener;
}
