/*
 * Runs a text search and lists the results with CustomMainArticleListAdapter. The button starts a
 * search only when none is running, and the term must be longer than three characters after
 * trimming. loadActivityData fetches results from DataStore, and updateActivity turns them into
 * rows with one ad row after the first result. Tapping an article row opens it through
 * CoreActivity with the search term attached.
 */
package lt.talrevio.readerFree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.RowObject;

public class SearchActivity extends CoreActivity {

	CustomMainArticleListAdapter adapt;
	List<Article> resultList = null;
	private Runnable loadArticleList;
	private boolean returnResult = false;
	private boolean showListImages = true;
	DataStore ds = DataStore.getInstance();
	ProgressDialog loadingDialog = null;
	List<RowObject> rows;
	LinearLayout layout;
	ListView myList;
	boolean isSearching = false;
	String searchString = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);
		this.setMaintitle("Paieška");

		myList = (ListView) findViewById(R.id.list_view);
		// The empty view shows whenever the adapter has no rows, including before the first
		// search.
		myList.setEmptyView(findViewById(R.id.list_empty_view));

		adapt = new CustomMainArticleListAdapter(this);

		myList.setAdapter(adapt);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				processListClick(position);
			}
		});
		
		findViewById(R.id.btn_start_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isSearching blocks a second search while one is loading; a toast is shown
				// instead.
				if ( ! isSearching )
					startSearching();
				else {
					toastThis("Prašome palaukti. Vyksta paieška.");
				}
			}
		});
	}
	
	public void startSearching() {
		EditText et = (EditText) findViewById(R.id.search_input);
		String st = et.getText().toString().trim();
		// Needs at least four characters after trimming: "cat" is rejected, "cats" is accepted.
		if ( st.length() > 3 ) {
			this.searchString = st;
			isSearching = true;
			startLoadingThread();
		} else {
			toastThis("Paieškos žodis per trumpas");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void updateActivity() {
		super.updateActivity();
		
		try {
			// Clears the busy flag so a new search can start.
			isSearching = false;
			rows = new ArrayList<RowObject>();
			
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard once results arrive.
				imm.hideSoftInputFromWindow(findViewById(R.id.search_input).getWindowToken(), 0);

			// The list-images preference is read on every update, so a change takes effect with
			// the next search.
			showListImages = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showListImages", true);
			adapt.hideImages = !showListImages;

			
			// After the ad, row positions no longer match result positions: 3 results give rows
			// article, ad, article, article, so list position 2 is the second result.
			int i = 0;
			for ( Article art : resultList ) {
				
				RowObject ar = new RowObject();
				
				ar.type = RowObject.TYPE_ARTICLE;
				ar.art = art;
				ar.articleId = art.sid;
				ar.categoryId = art.catId;
				rows.add(ar);
				
				// an ad row follows the first result
				if ( i == 0 ) {
					RowObject ar1 = new RowObject();
					ar1.type = RowObject.TYPE_AD;
					rows.add(ar1);
				}
				
				++i;
			}
			adapt.setItems(rows);
			
		} catch (Exception e) {
			Log.e("mano", "articleList: " + e.getMessage(), e);
		}
	}

	@Override
	public void loadActivityData() {
		try {
			isSearching = true;
			resultList = ds.getSearchResults(searchString, true);
			runOnUiThread(updateActivity);
		} catch (Exception e) {
			// Resets the flag on failure so the user can search again.
			isSearching = false;
			Log.e("mano", "error: " + e.getMessage(), e);
			runOnUiThread(failedToLoad);
		}
	}

	public void processListClick(int pos) {
		// pos indexes rows, ad rows included; only article rows open anything, and other types
		// fall through the switch.
		RowObject r = rows.get(pos);
		switch (r.type) {
		case RowObject.TYPE_ARTICLE:

			ArticleTag t = new ArticleTag();
			t.parentId = r.blockId;
			t.categoryId = r.categoryId;
			t.type = r.art.type;
			t.articleId = r.art.sid;
			// The search term travels with the tag to the article screen.
			t.searchStr = this.searchString;
			
			Log.v("mano", "parent: " +t.parentId+ " cat: "+t.categoryId+ " type: "+t.type+" sid: " +t.articleId);


			super.gotoArticle(t);
			
			break;

		}
	}

	/**
	 * Either starts ArticleActivity or, when returnResult is set, returns the row's category and
	 * article indices to the caller and closes.
	 */
	private void goToArticle(int pos) {

		RowObject r = rows.get(pos);

		int catidx = r.categoryIndex;
		int artidx = r.articleIndex;

		if (returnResult == false) {
			Intent myIntent = new Intent();
			myIntent.setClassName(this, ArticleActivity.class.getName());
			startActivity(myIntent);
		} else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("articleIndex", artidx);
			resultIntent.putExtra("categoryIndex", catidx);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}

	}
}
