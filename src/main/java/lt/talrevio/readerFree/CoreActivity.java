/*
 * Serves as a shared base for the app's screens. onCreate applies a light no-title theme, fetches
 * the DataStore singleton and, only while ds.res is still null, stores the resources and sizes the
 * image loader; it then wraps the overridable loadActivityData, failedToLoad and updateActivity
 * hooks in Runnables. startLoadingThread shows a progress dialog and runs loadActivityData on a
 * new thread, and the base failedToLoad and updateActivity close that dialog through
 * endLoadingThread. Navigation helpers start explicit Intents, most carrying an ArticleTag under
 * the extra "tag", and the dashboard popup routes its button ids back to those helpers. db() opens
 * the database helper lazily and onDestroy releases it.
 */
package lt.talrevio.readerFree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Random;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.layout.ModalPopup;
import lt.talrevio.readerFree.adapters.RibbonMenuItem;
import lt.talrevio.readerFree.db.DataDao;

public class CoreActivity extends Activity {
	//Dialog shown while loading data
	private ProgressDialog loadingDialog = null;
	private boolean hideAds = false;

	/**
	 * Shared singleton, assigned in onCreate before initCommonResources reads and writes its
	 * fields.
	 */
	DataStore ds = null;
	/**
	 * Reset to null by every setContentView call, so a reference into an earlier layout is
	 * dropped.
	 */
	private RelativeLayout adLayout = null;
	public WebView adView = null;
	public int adAlter = 3;
	
	/**
	 * Cached category indexes, where -1 means not looked up yet; of these, only videoStartIdx is
	 * filled in here, lazily by gotoVideoList.
	 */
	int horoscopesIdx = -1; 
	int newsStartIdx = -1;
	int videoStartIdx = -1;
	
	/**
	 * Holds the dashboard popup while it is shown and is null otherwise; showDashboard checks it
	 * so that a second popup is not added.
	 */
	ModalPopup dash = null;
	/**
	 * Set by showSplash; hideSplash removes this view and resets the field to null.
	 */
	RelativeLayout splash = null;
	
	private String counterURL = "http://img.news.example/mobile_app/android_phone_counter.html";
	private WebView counter = null;
	Random randInt = new Random();
	/**
	 * When true, setCommonListeners shows the grid button and hides the back button, so it must be
	 * set before that method runs.
	 */
	boolean forceMenu=false;
	
	/**
	 * Created lazily by db(); a non-null value means a helper reference is held and must be
	 * released in onDestroy.
	 */
	private DataDao dao=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        // The theme is set before super.onCreate so that it applies to the window the activity
        // builds.
        setTheme(android.R.style.Theme_Light_NoTitleBar);     
		super.onCreate(savedInstanceState);
		ds = DataStore.getInstance();
		initCommonResources();
	}
	/**
	 * Returns the same helper on every call after the first, so the one getHelper call pairs with
	 * the single releaseHelper in onDestroy.
	 */
	public DataDao db(){
		if (dao == null){
			dao = OpenHelperManager.getHelper(this, DataDao.class);
		}
		return dao;
	}
	/**
	 * Releases the ORMLite helper that db() took.
	 */
	@Override
	public void onDestroy()
	{
		// The helper is released only if db() actually took one, which keeps OpenHelperManager's
		// reference count balanced.
		if (dao != null) {
			OpenHelperManager.releaseHelper();
			dao = null;
		}
		super.onDestroy();
	}
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
	    super.onResume();
	}
	
	/**
	 * Finds the counter WebView once and caches it; if the current layout has no R.id.webCounter,
	 * nothing loads. The random rand parameter, e.g. ?rand=-12345, gives each load a distinct URL.
	 */
	public void hitCounter(){
		if (counter==null)counter = (WebView) findViewById(R.id.webCounter);
		if (counter != null) {
			counter.getSettings().setJavaScriptEnabled(true);
			counter.loadUrl(counterURL + "?rand="+randInt.nextInt());
		}
	}
	
	/**
	 * When activity paused
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
	    super.onPause();
	}
    
    public void setCommonListeners(){
    	
    	ImageView logo = (ImageView) findViewById(R.id.logo);
		if (logo!=null){
			logo.setOnClickListener(null); 
			// The empty listener keeps the logo clickable while taps on it do nothing.
			logo.setOnClickListener(
					new View.OnClickListener() {				
						public void onClick(View v) {				
						}
					});
		}
    	
		ImageButton back = (ImageButton)findViewById(R.id.button_back);
		ImageButton grid = (ImageButton)findViewById(R.id.button_grid);
		
		if (forceMenu){
			if (grid != null) grid.setVisibility(View.VISIBLE);
			if (back != null) back.setVisibility(View.GONE);
		}
		if (grid != null) {
			grid.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDashboard();
				}
			});
		}
		
		if (back != null){		
			back.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					// Back finishes this activity, which returns the user to the previous one on
					// the stack.
					finish();
				}
			});
		}
  
    }
	 
	public void gotoPopArticles(){
		ArticleTag tag = new ArticleTag();
		tag.categoryId = 9999;
		tag.parentId = 1001;
		gotoArticleList(tag);
	}	
    /**
     * Flips the expanded flag stored under the key that RibbonMenuItem derives from mid. A missing
     * key counts as collapsed, so the first call stores true; commit writes synchronously, so a
     * read right after sees the new state.
     */
    public void toggleMenuSubmenu(int mid){
		boolean newState = false;
		SharedPreferences sp = getSharedPreferences(DataStore.PREFS_NAME, 0);
		
		boolean isExpanded = sp.getBoolean(RibbonMenuItem.getStateForId(mid), false);
		if (!isExpanded) newState = true;
		
		SharedPreferences.Editor editor = sp.edit(); 
		editor.putBoolean(RibbonMenuItem.getStateForId(mid), newState); 
		editor.commit();

    }
  
    
	public void toastThis(String str){
		Context context = getApplicationContext();
		CharSequence text = str;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();	
	}
    
    /**
     * Uses the shorter screen side as the image loader's required size, e.g. 480x800 gives 480, so
     * the value is the same in either orientation. The Runnables are created for each activity, so
     * each one calls this instance's overridden hooks.
     */
    private void initCommonResources(){
    	if (ds.res == null) {
    		ds.res = getResources();
              
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            int size = screenWidth < screenHeight ? screenWidth : screenHeight;

            // The loader must exist before REQUIRED_SIZE is set on it.
            ds.initImageLoader(getApplicationContext());
            ds.imgLoader.REQUIRED_SIZE = size;
   
    	}
        loadActivityData = new Runnable(){
    		public void run(){
    			loadActivityData();
    		}
    	};
        failedToLoad = new Runnable(){
    		public void run(){
    			failedToLoad();
    		}
    	};
        updateActivity = new Runnable(){
    		public void run(){
    			updateActivity();
    		}
    	};

    }
    /**
     * Close progress dialog if failed to load activity data
     */
    protected void failedToLoad(){
    	// Dismisses the dialog first, then shows a short toast with a fixed error message.
    	endLoadingThread();
		Context context = getApplicationContext();
		CharSequence text = "Nepavyko užkrauti duomenų.";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();	
    }
    /**
     * Maps a tag type to a header label, and any unlisted type falls back to the default title.
     * The text is upper-cased before display, and the current layout must contain
     * R.id.main_header_title.
     */
    public void setMaintitle(int type){
    	String str = "news.example";
    	switch (type){
    		case ArticleTag.TYPE_WEATHER: str="Orai";    		break;
			case ArticleTag.TYPE_TV: str="TV programa";    		break;
			case ArticleTag.TYPE_FOTODAY: str="Fotodiena";    		break;
			case 4: str="Komentarai";    		break;
			case ArticleTag.TYPE_NEWS: str="Naujienos";    		break;
			case ArticleTag.TYPE_PAPER: str="Dienraštis";    		break;
			case ArticleTag.TYPE_VIDEO: str="Video";    		break;    		
			default: str="news.example";    		break;
    	}
    	TextView tv = (TextView) CoreActivity.this.findViewById(R.id.main_header_title);
    	tv.setText(str.toUpperCase());
    }
    public void setMaintitle(String str){
    	TextView tv = (TextView) CoreActivity.this.findViewById(R.id.main_header_title);
    	tv.setText(str.toUpperCase());
    }
    
    public void hideMaintitle(){
		((ViewGroup)findViewById(R.id.header)).setVisibility(View.GONE);	
    }
    public void showMaintitle(){
		((ViewGroup)findViewById(R.id.header)).setVisibility(View.VISIBLE);	
    }
    public void hideSubtitle(){
    	findViewById(R.id.subheader_wrap).setVisibility(View.GONE);
    }
    public void hideArticleSubttile(){
    	hideSubtitle();
    	findViewById(R.id.article_subheader_wrap).setVisibility(View.GONE);
    }
    /**
     * Hides the plain subheader first, so that only one of the two subheaders is visible.
     */
    public void setArticleSubtitle(String str){
    	hideSubtitle();
    	findViewById(R.id.article_subheader_wrap).setVisibility(View.VISIBLE);
    	TextView tv = (TextView) CoreActivity.this.findViewById(R.id.article_subheader_title);
    	tv.setText(str.toUpperCase());
    }
    public void setSubtitle(String str){
    	findViewById(R.id.subheader_wrap).setVisibility(View.VISIBLE);
    	TextView tv = (TextView) CoreActivity.this.findViewById(R.id.subheader_title);
    	tv.setText(str.toUpperCase());
    }
    /**
     * Load activity resources
     */
    protected void loadActivityData(){ 	
    }
    /**
     * Created in initCommonResources; each one just calls the method of the same name, so the
     * hooks can be handed to a Thread.
     */
    protected Runnable failedToLoad;
    protected Runnable loadActivityData;
    protected Runnable updateActivity;
    
    /**
     * The default post-load step only closes the progress dialog, so overrides that refresh views
     * should keep this call.
     */
    protected void updateActivity(){
		endLoadingThread();
    }
    
    /**
     * Shows loading screen while new activity loads
     */
    public void startLoadingThread(){
    	    // Shows an indeterminate dialog with an empty title, moves it to the bottom of the
    	    // screen, then runs loadActivityData on a newly started named thread.
    	    loadingDialog = ProgressDialog.show(
            	this, 
                "", 
                "Kraunami duomenys. Prašome palaukti.", 
                true
            );
         loadingDialog.getWindow().setGravity(Gravity.BOTTOM);
    	
        Thread thread =  new Thread(null, loadActivityData, "MagentoBackground");
        thread.start();
    }
	/**
	 * Close progress dialog when loading data done
	 */
	public void endLoadingThread(){
			// Can be called more than once: after the first call loadingDialog is null, so later
			// calls do nothing.
			if (loadingDialog != null){
	            if (loadingDialog.isShowing()) {
		            loadingDialog.dismiss();
	            }
	            loadingDialog = null; 
	        }
	}
	/**
	 * Utility action call to populate article activity with parameters
	 * @param tag article tag object with parameters
	 */
	public void gotoArticle(ArticleTag tag){
		//set intent			
		Intent myIntent = new Intent();
		// The tag travels as an extra named "tag", which requires ArticleTag to be Serializable or
		// Parcelable.
		myIntent.setClassName(this, ArticleActivity.class.getName());
		myIntent.putExtra("tag",tag);
		
		startActivity(myIntent);
	}
	public void gotoSettings(){
		//set intent			
		Intent myIntent = new Intent();
		myIntent.setClassName(this, SettingsActivity.class.getName());
		
		startActivity(myIntent);
	}
	public void gotoSearch(){
		//set intent			
		Intent myIntent = new Intent();
		myIntent.setClassName(this, SearchActivity.class.getName());
		
		startActivity(myIntent);
	}
	
	public void gotoFotoList(){
		Intent myIntent = new Intent();
		myIntent.setClassName(this, FotoListActivity.class.getName());		
		startActivity(myIntent);
	}
	public void gotoTV(ArticleTag tag){
		Intent myIntent = new Intent();
		myIntent.setClassName(this, TVActivity.class.getName());		
		myIntent.putExtra("tag",tag);
		startActivity(myIntent);
	}
	public void gotoHoroscopes(){
		ArticleTag tag = new ArticleTag();
		tag.categoryId = 23;
		tag.articleIndex = 0;
		tag.parentId = 5;
		tag.type = ArticleTag.TYPE_NEWS;
	
		Intent myIntent = new Intent();
		myIntent.setClassName(this, ArticleActivity.class.getName());		
		myIntent.putExtra("tag",tag);
		// Besides a fixed news tag, passes forceMenu=true as a boolean extra.
		myIntent.putExtra("forceMenu",true);		
		startActivity(myIntent);
	}	
	
	
	/**
	 * Utility action call to populate article list activity with parameters
	 * @param tag article tag object with parameters
	 */
	public void gotoArticleList(ArticleTag tag){
		//set intent			
		Intent myIntent = new Intent();
		myIntent.setClassName(this, ArticleListActivity.class.getName());
		myIntent.putExtra("tag",tag);
		
		startActivity(myIntent);
	}
	/**
	 * Go to the main activity, clearing the activities above it
	 * and reusing it if it is already on top
	 */
	public void gotoMain(){
		//set intent			
		Intent myIntent = new Intent();
		myIntent.setClassName(this, ActivityBrowser.class.getName());
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(myIntent);


	}
	public void gotoBendraukime(){
		Intent myIntent = new Intent();
		myIntent.setClassName(this, ActivityBrowser.class.getName());
		// Opens ActivityBrowser with a boolean extra and normal stacking, not with the clear-top
		// flags that gotoMain uses.
		myIntent.putExtra("bendraukime",true);
		
		startActivity(myIntent);
	}
	/**
	 * The subject is optional, while the text is always put; the chooser lets the user pick the
	 * receiving app each time.
	 */
	public void share( String subject, String text){
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			if (subject != null) intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
	        startActivity(Intent.createChooser(intent, "Share this quote"));
	}

 public void gotoPaper(){
		ArticleTag tag = new ArticleTag();
		tag.type = ArticleTag.TYPE_PAPER;
		gotoArticleList(tag);
	}
 
	public void gotoVideoList(){
		ArticleTag tag = new ArticleTag(0, 0);
		tag.type=ArticleTag.TYPE_VIDEO;
		// The index of category id 1111 among video categories is looked up once and cached, and a
		// lookup that returns -1 is retried on the next call.
		if (videoStartIdx == -1) {
			videoStartIdx = ds.categoryIndexByID(ArticleTag.TYPE_VIDEO, 1111);
		}
		tag.categoryIndex=videoStartIdx;
		gotoArticleList(tag);
	}
	public void gotoVideo(ArticleTag tag){
		//set intent
		Intent myIntent = new Intent();
		myIntent.setClassName(this, ArticleActivity.class.getName());
		myIntent.putExtra("tag",tag);
		startActivity(myIntent);
	}
	public void showImageGallery(int type, int pos){

		
		// Unlike showMedia, builds a fresh tag from only the type and the position.
		ArticleTag tag = new ArticleTag();
		tag.position = pos;
		tag.type = type;
		
		//set intent			
		Intent myIntent = new Intent();
		myIntent.setClassName(this, PhotoGalleryActivity.class.getName());
		myIntent.putExtra("tag",tag);
		
		startActivity(myIntent);		
	}
	
	public void showMedia(ArticleTag tag){
		//set intent			
		Intent myIntent = new Intent();
		myIntent.setClassName(this, PhotoGalleryActivity.class.getName());
		myIntent.putExtra("tag",tag);
		
		startActivity(myIntent);
	}
	public void showVideoPlayer( ArticleTag tag){
		Intent myIntent = new Intent();
		myIntent.setClassName(this, VideoPlayerActivity.class.getName());
		myIntent.putExtra("tag",tag);
		
		startActivity(myIntent);
	}
	public void showStream(){
		Intent myIntent = new Intent();
		myIntent.setClassName(this, VideoPlayerActivity.class.getName());
		// Opens the player with only a stream flag and no tag.
		myIntent.putExtra("stream",true);
		
		startActivity(myIntent);
	}
	public void gotoWeather(){
		Intent myIntent = new Intent();
		myIntent.setClassName(this, WeatherActivity.class.getName());
		
		startActivity(myIntent);
	}
	
	public void showAd(boolean ignoreCounter){
	}
	public void setContentView (int layoutResID){
		super.setContentView(layoutResID);
		adLayout = null;
	}
	public void showDashboard(){		
		// Builds and attaches the popup only when none is shown, so repeated grid taps do not
		// stack popups; background taps close it and button taps go to popupButtonClicked.
		if (dash == null){			
			dash = new ModalPopup(this);
			dash.setContentView(R.layout.popup_dashboard);
			dash.setOnBackgroundClickListener(new ModalPopup.OnBackgroundClickListener(){
			   public void backgroundClick(){
				   hideDashboard();
			   }
			});
			dash.setOnButtonClickListener(new ModalPopup.OnButtonClickListener(){
				   public void buttonClick(int buttonId){
					   popupButtonClicked(buttonId);
				   }
				});
			
			ViewGroup vg = (ViewGroup)findViewById(R.id.body);
    		if (vg != null){
    			vg.addView(dash);
    		}
		}
	}
	/**
	 * Attaches a popup that the caller built; removing it is left to the caller.
	 */
	public void showPopup(ModalPopup pop){
		ViewGroup vg = (ViewGroup)findViewById(R.id.body);
		if (vg != null){
			vg.addView(pop);
		}		
	}
	
	public void showSplash(){
		// Inflated without a parent so that it can be added to R.id.body on top of the existing
		// content.
		splash = (RelativeLayout) View.inflate(this, R.layout.splash, null);
		ViewGroup vg = (ViewGroup)findViewById(R.id.body);
		if (vg != null){
			vg.addView(splash);
		}		
	}
	public void hideSplash(){
		if (splash != null){
			ViewGroup vg = (ViewGroup)splash.getParent();
			vg.removeView(splash);
			splash=null;
		}		
	}	
	
	private void popupButtonClicked(int viewId){
		// The dashboard is closed before navigating, so the popup is not left over this activity.
		hideDashboard();
		
	   	switch (viewId) {
			case R.id.button_daily: gotoPaper(); break;
			case R.id.button_settings: gotoSettings(); break;
			case R.id.button_news: gotoMain();break;
			case R.id.button_horoscopes: gotoHoroscopes(); break;
			case R.id.button_foto: gotoFotoList(); break;
			case R.id.button_weather: gotoWeather(); break;
			case R.id.button_video: gotoVideoList(); break;
			// TV is opened with a null tag.
			case R.id.button_tv: gotoTV(null); break;
		
			default: break;
		}

	}
	public void hideDashboard(){
	    ViewGroup vg = (ViewGroup)findViewById(R.id.body);
	    
	    // The listeners are cleared and dash is reset, so the next showDashboard builds a fresh
	    // popup.
	    if (vg != null && dash!=null){
	    	vg.removeView(dash);
	    	dash.setOnButtonClickListener(null);
	    	dash.setOnBackgroundClickListener(null);
	    	dash = null;
	    }
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig); 
	}
}
