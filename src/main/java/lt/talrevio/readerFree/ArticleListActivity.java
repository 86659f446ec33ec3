/*
 * Shows the articles of one category, chosen by the ArticleTag passed in the starting intent, and
 * lets the user step to neighbouring categories or pick one from a popup. Each load shows a
 * progress dialog and runs loadArticleList on a background thread. That thread fetches the
 * category and the category count from the DataStore singleton, then posts updateInterfaceWithData
 * back to the UI thread. The UI step turns the category into RowObject rows for the adapter and
 * closes the dialog. The tag field is the shared state: navigation updates its categoryIndex
 * before a reload, and the rows list must stay in step with the adapter because list clicks index
 * into it by position.
 */
package lt.talrevio.readerFree;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.RowObject;
import lt.talrevio.layout.ModalPopup;

public class ArticleListActivity extends CoreActivity {
	
	CustomMainArticleListAdapter adapt;

	private VelocityTracker mVelocityTracker; 
	/**
	 * Minimum horizontal travel, in pixels, for a fling to count as a category swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100; 
    /**
     * Minimum horizontal fling speed, in pixels per second as reported to onFling.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 300; 
	private float startX;
	private float endX;
	
	LinearLayout layout;
	
	ArticleTag tag;
	/**
	 * Category fetched by the last background load; written off the UI thread and read when the
	 * rows are built.
	 */
	private Category cat = null;
	
	ModalPopup mp = null;
	Category block = null;
	
	/**
	 * Rows handed to the adapter; positions here match list positions, ad rows included, so
	 * processListClick can index it directly.
	 */
	List<RowObject> rows;
	
	private boolean returnResult = false;
	private boolean readingSwipe = false;
	
	/**
	 * Number of categories prev/next step through; set when the list loads.
	 */
	private int catCount = 0;
	
	// Settings
	private boolean showListImages = true;
	private boolean showTeasers = true;

    ListView myList;
    DataStore ds = DataStore.getInstance();
    ProgressDialog loadingDialog = null;
    
    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
		// Every later load and navigation step reads and changes this one tag instance.
		tag = getIntent().getParcelableExtra("tag");

        setContentView(R.layout.activity_article_list);

		myList = (ListView)findViewById(R.id.list_view);
		myList.setEmptyView(findViewById(R.id.list_empty_view));
		
		ImageButton btnRubr = (ImageButton)findViewById(R.id.button_rubrikos);
		ImageButton btnPrev = (ImageButton)findViewById(R.id.button_prev);
		ImageButton btnNext = (ImageButton)findViewById(R.id.button_next);
		
		btnRubr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	showSections();
            }
        });

		btnPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
		          tag.categoryIndex = tag.categoryIndex>0? tag.categoryIndex-1 : catCount-1;
            	  loadDataForCatIndex(tag.categoryIndex, false);
            }
        });
        
		btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
		          tag.categoryIndex = tag.categoryIndex<catCount-1 ? tag.categoryIndex+1 : 0;
            	  loadDataForCatIndex(tag.categoryIndex, false);
            }
        });
        
        // Created here, before onResume first hands it to a new thread.
        loadArticleList = new Runnable() {
        	public void run() {
        		loadArticleList();
        	}
        };

        adapt = new CustomMainArticleListAdapter(this);
        myList.setAdapter(adapt);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
        	 processListClick(arg2);
            }
        });
        
		attachCategoryListeners();
    }
	private void showSections(){
		showPopup();
	}
	public void showPopup(){
			
			mp = new ModalPopup(this);
			mp.setContentView(R.layout.popup_sections);
		    
		    mp.setOnBackgroundClickListener(new ModalPopup.OnBackgroundClickListener(){
				@Override public void backgroundClick() {
					hidePopup();
				}
		    });
		    
		    mp.setOnListItemClickListener(new ModalPopup.OnListItemClickListener(){
				public void itemClick(int pos){
					gotoCategoryByIndex(pos);
					hidePopup();
				}
		    });
		    // Local list for the popup only, separate from the rows field that backs the adapter.
		    List<RowObject> rows = new ArrayList<RowObject>();
		    
			// loadCatlist sets the popup title, so mp must exist first; a null list gets one
			// retry, and if it is still null the popup is never added to the layout.
			List<Category> catList = loadCatlist();
			if(catList == null){
				catList = loadCatlist();
			}
			
			if(catList != null){
				int count = catList.size();
				
				RowObject r = null;
				for(int i=0; i< count; i++){
					r = new RowObject();
					r.title = catList.get(i).title;
					rows.add(r);
				}
			    mp.setRows(rows);
		        ViewGroup vg = (ViewGroup)findViewById(R.id.body);
	    		vg.addView(mp);
		    }
	}
	/**
	 * Picks the category list and popup title by tag type; any other type falls back to the news
	 * list.
	 */
	private List<Category> loadCatlist(){
		List<Category> catList;
		switch(tag.type){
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
            default: 
				mp.setTitle("Naujienų rubrikos");
				catList = ds.getNewsCategoryList();
                break;
		}
		return catList;
	}
	/**
	 * Opens a fresh list for the chosen popup position, keeping the current type and starting at
	 * the first article.
	 */
	public void gotoCategoryByIndex(int pos){
        ArticleTag tg = new ArticleTag();
		tg.categoryIndex = pos;
		tg.type = tag.type;
		tg.articleIndex = 0;
		super.gotoArticleList(tg);
	}
	
	/**
	 * Removes the popup from the body view but keeps the mp reference; the next showPopup builds a
	 * new one.
	 */
	public void hidePopup(){
        ViewGroup vg = (ViewGroup)findViewById(R.id.body);
        if(vg!=null && mp!=null){
        	vg.removeView(mp);
        }
	}
	@Override public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}
    /**
     * Makes both arrow buttons visible and points them at gotoPrevCategory and gotoNextCategory.
     * This runs after the listeners set in onCreate, so it replaces them, since a view keeps only
     * its last click listener.
     */
    private void attachCategoryListeners() {
    	
        ImageButton buttonPrev = (ImageButton) findViewById(R.id.button_prev);
        if(buttonPrev != null) {
            buttonPrev.setVisibility(View.VISIBLE);
            
			View.OnClickListener prevListener = new View.OnClickListener() { 
				@Override public void onClick(View v) { gotoPrevCategory(); }
			};
			buttonPrev.setOnClickListener(prevListener);
        }
        
        ImageButton buttonNext = (ImageButton) findViewById(R.id.button_next);
        if(buttonNext != null) {
            buttonNext.setVisibility(View.VISIBLE);
            
			View.OnClickListener nextListener = new View.OnClickListener() { 
				@Override public void onClick(View v) { gotoNextCategory(); }
			};
			buttonNext.setOnClickListener(nextListener);
        }
    }
	
	private void gotoNextCategory(){
		// Wraps at the end: with catCount 5, index 4 becomes 0.
		tag.categoryIndex = tag.categoryIndex<catCount-1 ? tag.categoryIndex+1 : 0;
		// Before reloading, a news tag with a parent gets categoryId -1 and a video tag has both
		// ids zeroed, and the load then reads the tag in that state.
		if(tag.type==ArticleTag.TYPE_NEWS && tag.parentId!=0) tag.categoryId = -1;
		if(tag.type==ArticleTag.TYPE_VIDEO) tag.parentId = tag.categoryId = 0;
		loadDataForCatIndex(tag.categoryIndex, false);
	}
	
	private void gotoPrevCategory(){
		// Wraps at the start: with catCount 5, index 0 becomes 4.
		tag.categoryIndex = tag.categoryIndex>0? tag.categoryIndex-1 : catCount-1;
		if(tag.type==ArticleTag.TYPE_NEWS && tag.parentId!=0) tag.categoryId = -1;
		if(tag.type==ArticleTag.TYPE_VIDEO) tag.parentId = tag.categoryId = 0;
		loadDataForCatIndex(tag.categoryIndex, false);

	}
	
	
	@Override public void onResume() {
		super.onResume();
        // Reloads every time the activity comes to the front, so returning from an article
        // refetches the list for whatever the tag currently selects.
        loadDataForCatIndex(0, false);
	}
	
    /**
     * Shows an indeterminate progress dialog and starts loadArticleList on a new thread; the
     * category fetched is the one the tag selects when that thread runs.
     */
    private void loadDataForCatIndex(int cid, boolean force) {
	    loadingDialog = ProgressDialog.show(this, "", "Kraunamas straipsnių sąrašas...", true);
		Thread thread =  new Thread(null, loadArticleList, "MagentoBackground");
		thread.start();
    	
    }
    
    private Runnable loadArticleList;
	
    /**
     * Runs on the UI thread after a successful background load, building rows from cat according
     * to the tag type.
     */
    private void updateInterfaceWithData() {
    	try{
    	rows = new ArrayList<RowObject>();
    	super.setMaintitle(tag.type);
		super.setSubtitle(cat.title);

		// Settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.showListImages = prefs.getBoolean("showListImages", true);
		this.showTeasers = prefs.getBoolean("showTeasers", true);
		
		adapt.hideImages = !this.showListImages;
		
        // News and paper give one row per article with an ad row after the first, so three
        // articles become article, ad, article, article.
        if(tag.type==ArticleTag.TYPE_NEWS || tag.type==ArticleTag.TYPE_PAPER){
			
			for(int j=0; j< cat.articles.size(); j++){
				
				Article art = cat.articles.get(j);
				
				RowObject ar = new RowObject();
				ar.type = RowObject.TYPE_ARTICLE;
				ar.art  = art;
				ar.categoryId = cat.id;
				ar.blockId = tag.parentId;
				rows.add(ar);
				
				// separator after the first article
				if(j == 0){
					
					RowObject ar1 = new RowObject();
					ar1.type = RowObject.TYPE_AD;
					rows.add(ar1);
				}
			}
					
		}else if(tag.type==ArticleTag.TYPE_VIDEO){
				
				rows = new ArrayList<RowObject>();
				
				int cidx = 0; // category index
				
				/**
				*	užkraunam TOP video bloką
				 */
				
				if(cat.isBlock){
					hideSubtitle();
					List<Category> cats = cat.cats;
					
					// A block becomes a header row, then one category row per subcategory. Each
					// subcategory flagged topNews adds at most three article rows, and the single
					// ad row follows the first article of the first subcategory.
					RowObject r = new RowObject();
					r.type = RowObject.TYPE_BLOCK;
					r.title = cat.title;
					r.cat = cat;
					r.foldable = false;
					rows.add(r);
					cidx = 0;
					
					for(Category c: cats){
						RowObject r1 = new RowObject();
						r1.type = RowObject.TYPE_CATEGORY;
						r1.title = c.title;
						r1.cat = c;
						r1.categoryId = c.id;
						r1.blockId = cat.id;
						rows.add(r1);
						cidx++;
						// Rubrikos video nuotraukos
						if(c.topNews){
							int aidx = 0;
							
							for(Article art: c.articles){

								RowObject r2 = new RowObject();
								r2.type = RowObject.TYPE_ARTICLE;
								r2.art  = art;
								r2.categoryId = c.id;
								r2.articleId = art.sid;
								r2.blockId = cat.id;
								rows.add(r2);
								aidx++;
								
								// cidx counts subcategory rows already added, so 1 means the first
								// subcategory; if that one lacks topNews, no ad row is added at
								// all.
								if(cidx == 1 && aidx == 1){
									RowObject r3 = new RowObject();
									r3.type = RowObject.TYPE_AD;
									rows.add(r3);
								}
								// Stops after the third article of this subcategory.
								if(aidx == 3) break;
							}
						}
						
					}
				}else{
					// A plain video category lists all its articles, with one ad row after the
					// first.
					if(cat.articles != null){
						int aidx = 0;
						for(Article art: cat.articles){
	    		            RowObject r1 = new RowObject();
	    		            r1.type  = RowObject.TYPE_ARTICLE;
	    		            r1.art   = art;
	    		            r1.categoryId = cat.id;
	    		            r1.articleId = art.sid;
	    		            r1.blockId = cat.parentId;
	    		            
	    		            rows.add(r1);
	    		            aidx++;
	    		            
	    		            if(aidx == 1){
								RowObject r2 = new RowObject();
								r2.type = RowObject.TYPE_AD;
								rows.add(r2);
							}
						}
					}
				}
		}
			
		adapt.setItems(rows);
		
    	}catch(Exception e){
    		Log.e("mano", "articleList: " + e.getMessage(), e);
    		// On failure the rows built so far are still shown, because rows was replaced with a
    		// new list at the start.
    		adapt.setItems(rows);
    	}
    	
    	// Reached on both paths, so the dialog closes even after an error.
    	stopLoadingDialog();
    }
    
    private Runnable updateInterfaceWithData = new Runnable(){
    	public void run(){ updateInterfaceWithData(); }
    };
    
    /**
     * Does nothing when no dialog is held; otherwise dismisses it if showing and clears the field,
     * so a repeat call does nothing.
     */
    private void stopLoadingDialog(){
	    try{
			if(loadingDialog != null){
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				loadingDialog = null;
			}
		}catch(Exception e){
		}
    }
    
    /**
     * Runs on the background thread and fetches settings, the selected category and the count that
     * prev and next wrap around, then posts the UI update. Any exception posts failedToLoad
     * instead and closes the dialog.
     */
    private void loadArticleList() {
    	try{
	    	ds.loadSettings();
	    	cat = ds.getCategory(tag);
	    	catCount = ds.getCategoryCount(tag);
            runOnUiThread(updateInterfaceWithData);
        }catch (Exception e) {
        	Log.e("mano", "error: " + e.getMessage(), e);
            runOnUiThread(failedToLoad);
            stopLoadingDialog();
        }
    }
    
    /**
     * Only article and category rows react; ad and block header rows fall through the switch.
     * Article rows open the article with ids copied from the row, and category rows open a new
     * list for that subcategory.
     */
    public void processListClick(int pos){
    	RowObject r = rows.get(pos);
    	
    	switch(r.type){
    	case RowObject.TYPE_ARTICLE:
    		// article
    		ArticleTag t = new ArticleTag();
    		t.parentId = r.blockId;
    		t.categoryId = r.categoryId;
    		t.categoryIndex = tag.categoryIndex;
    		t.type = tag.type;
    		t.articleId = r.art.sid;
    		
    		Log.v("mano", "parent: " + t.parentId + " cat: " + 
    				t.categoryId + " type: " + t.type + " sid: " + t.articleId);
    		super.gotoArticle(t);
    		break;
    	case RowObject.TYPE_CATEGORY:
    		// cat
    		t = new ArticleTag();
    		t.type = tag.type;
    		t.parentId = r.cat.parentId;
    		t.categoryId = r.categoryId;
    		t.categoryIndex = tag.categoryIndex;
    		super.gotoArticleList(t);
    		break;
    	}
    }
    
    /**
     * When returnResult is false, opens ArticleActivity with the shared tag; otherwise hands the
     * row's indices back to the caller and finishes.
     */
    private void goToArticle(int pos){
    	RowObject r   = rows.get(pos);
        int catidx = r.categoryIndex;
        int artidx = r.articleIndex;

        if(!returnResult){
            Intent myIntent = new Intent();
            myIntent.setClassName(this, ArticleActivity.class.getName());
            tag.articleIndex = r.articleIndex;
            myIntent.putExtra("tag", tag);
            startActivity(myIntent);
        }
        else{
            Intent resultIntent = new Intent();
            resultIntent.putExtra("articleIndex", artidx);
            resultIntent.putExtra("categoryIndex", catidx);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }
        
    /**
     * For request code 1 with RESULT_OK, reloads only if the returned category index differs; a
     * missing extra reads as 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            
        case 1:
            if(resultCode == RESULT_OK) {
                int newCatIndex = data.getIntExtra("categoryIndex", 0);
                if(newCatIndex != tag.categoryIndex){
                    tag.categoryIndex = newCatIndex;
                    loadDataForCatIndex(tag.categoryIndex, false);
                }
            }
            break;
            
        default: break;
        }
    }
    /**
     * Turns mostly horizontal flings into a category index change: a leftward fling moves forward
     * and a rightward one moves back. Unlike the buttons it stops at the ends instead of wrapping,
     * and it changes only tag.categoryIndex without starting a load.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener { 
        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
        	
        	
        	try { 
        		
                float x = Math.abs(e1.getX() - e2.getX());
                float y = Math.abs(e1.getY() - e2.getY());
                // Ratio of horizontal to vertical travel: 150 by 50 gives 3 and passes, 150 by 100
                // gives 1.5 and fails. Zero vertical travel gives infinity, which passes.
                float ratio = x/y;
                
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && ratio > 2){

                	tag.categoryIndex = tag.categoryIndex<catCount-1 ? tag.categoryIndex+1 : catCount-1;
                	return true;
                }  
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && ratio > 2){
                	
                	tag.categoryIndex = tag.categoryIndex>0? tag.categoryIndex-1 : 0;
                	return true;
                }
            } catch (Exception e) { 
            } 
            return false; 
        } 

    } 
}
