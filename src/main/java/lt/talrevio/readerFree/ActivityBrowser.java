/*
 * Runs the app's single web reader screen: a WebView that shows the site, with a footer of share,
 * back, forward, history, saved-articles, reload and open-in-browser buttons. A WebViewClient
 * decides which links stay inside the view and which go to other apps, a WebChromeClient handles
 * full-screen video and file uploads, and a JavaScript bridge named HTMLOUT lets page scripts send
 * data back to the activity. Each finished site page is recorded in a history table, and an
 * article's HTML can be pulled from the page, parsed with Jsoup and stored as a saved article. The
 * ORMLite DAOs are reached through db(), and all database reads and parsing run in AsyncTasks
 * whose results fill the two list adapters.
 */
package lt.talrevio.readerFree;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import lt.talrevio.common.FilenameUtils;
import lt.talrevio.readerFree.adapters.AdapterItem;
import lt.talrevio.readerFree.browser.BrowsedArticle;
import lt.talrevio.readerFree.browser.HistoryItem;
import lt.talrevio.readerFree.browser.HistoryListAdapter;
import lt.talrevio.readerFree.browser.SavedListAdapter;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class ActivityBrowser extends CoreActivity implements View.OnClickListener {
    static final String analyticsTrackerID = "UA-XXXXXXX-X";
    public static final String PREFS = "TALREVIO_PREFS";
    public static final String PREF_LAST_INIT = "LAST_INIT";

    /**
     * Host suffix used in plain substring checks to tell the site's own URLs from outside ones,
     * for example to decide whether a load error gets the error popup or a finished page gets a
     * history entry.
     */
    static final String M_URL = ".talrevio.lt";
    /**
     * A page whose URL contains this prefix counts as an article: the save button is enabled for
     * it and only such pages can be captured and stored.
     */
    static final String ARTICLE_URL_BIT = "http://m.talrevio.lt/naujiena.asp";
    static final String ARTICLE_URL_FULL_BIT = "http://m.talrevio.lt/naujiena.asp?id=";


    static final String PUSHY_SALT = "PUSHY_SALT_PLACEHOLDER";

    /**
     * Created from the layout in onCreate; nearly every other method reads it, so it must be set
     * before any callback or button handler runs.
     */
    WebView myWeb = null;
    private FrameLayout mContentView;
    /**
     * Holds a view handed over by the WebView for full-screen video while the normal content frame
     * is hidden; mCustomView and mCustomViewCallback are non-null only while that view is showing.
     */
    private FrameLayout mTargetView;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    ProgressBar progressBar;
    View historyPopupView = null;
    View savedPopupView = null;
    View errorPopup = null;


    /**
     * Last URL loaded from an incoming intent, kept so that a repeated intent carrying the same
     * URL does not reload the page.
     */
    String lastLoaded = "";

    /**
     * Adapters are created once in onCreate and reused; ReloadHistoryTask and ReloadSavedTask
     * replace their items each time a list is refreshed.
     */
    HistoryListAdapter hadapt = null;
    SavedListAdapter sadapt = null;

    /**
     * Routes console output to the log, swaps the page for full-screen video views, and opens a
     * system file picker when a page asks for a file upload.
     */
    protected class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            Log.d("MyApplication", message + " -- From line " + lineNumber + " of " + sourceID);
        }


        /**
         * Moves the video view into the target frame and hides the main content; the callback is
         * stored because the WebView must be told when the view goes away.
         */
        @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                mCustomViewCallback = callback;

                mTargetView.addView(view);
                mCustomView = view;
                mContentView.setVisibility(View.GONE);
                mTargetView.setVisibility(View.VISIBLE);
                mTargetView.bringToFront();
            }

            /**
             * Reverses onShowCustomView; the null check makes repeated hide calls harmless, and
             * onCustomViewHidden must be called so the WebView leaves its full-screen state.
             */
            @Override
            public void onHideCustomView() {
                if (mCustomView == null)
                    return;

                mCustomView.setVisibility(View.GONE);
                mTargetView.removeView(mCustomView);
                mCustomView = null;
                mTargetView.setVisibility(View.GONE);
                mCustomViewCallback.onCustomViewHidden();

                mContentView.setVisibility(View.VISIBLE);
            }

        public void onCompletion(MediaPlayer mp) {



        }

        /**
         * Stores the page's callback and starts a content picker for images or video; the chosen
         * item comes back in onActivityResult under FILECHOOSER_RESULTCODE, and a second request
         * before the first returns replaces the stored callback.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/* video/*");
            startActivityForResult(Intent.createChooser(i, "Pasirinkite failą..."), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/* video/*");
            startActivityForResult(Intent.createChooser(i, "Pasirinkite failą..."), FILECHOOSER_RESULTCODE);
        }

        /**
         * The one-argument form passes an empty accept type to the two-argument form, so all three
         * overloads end in the same picker.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }
    }

    /**
     * Object exposed to page JavaScript as HTMLOUT; its context field is set right after
     * construction in onCreate and must be set before any script calls in.
     */
    class MyJavaScriptInterface {
        private ActivityBrowser context = null;

        /**
         * Called by the script injected in saveCurrentArticle with the whole document HTML and
         * URL; parsing is handed to a background task.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHTML(String html, String url) {
            context.loadedArticleHtml(html, url);
        }

        /**
         * Called by the script injected in onPageFinished with the document title and URL.
         */
        @JavascriptInterface
        public void saveToHistory(String title, String url) {
           context.saveToHistory(title, url);
        }
    }
    /** Called when the activity is first created. */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);

        // Subscribes this install to the "default" Firebase messaging topic on every creation of
        // the activity.
        FirebaseMessaging.getInstance().subscribeToTopic("default");

        // Times are in seconds; 172800 is two days of seconds, so the stored init time is
        // rewritten only when more than two days have passed, or on first run when the stored
        // default is 0.
        long nowTime = System.currentTimeMillis() / 1000;
        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        long lastInit = settings.getLong(PREF_LAST_INIT, 0);
        if(nowTime - lastInit > 172800L)//more than two days passed
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(PREF_LAST_INIT, nowTime);

            editor.commit();


        }

        progressBar = (ProgressBar) findViewById(R.id.spinner);

        LayoutInflater layout = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        historyPopupView = layout.inflate(R.layout.pop_history, null);
        savedPopupView = layout.inflate(R.layout.pop_saved, null);
        errorPopup = layout.inflate(R.layout.error_display, null);
        // The adapters start empty and are filled later by the reload tasks; the save-article
        // button starts hidden until an article page begins loading.
        hadapt = new HistoryListAdapter(this);
        sadapt = new SavedListAdapter(this);
        disableSaveButton();

        String startUrl = "http://m.talrevio.lt";

        // A non-zero widgetId extra means the launch came with an articleId, which is turned into
        // an article URL; otherwise an optional url extra is used if it is an http or https
        // address.
        Bundle bun = getIntent().getExtras();
        String articleId = null;
        if(bun != null){
            int widgetId = bun.getInt("widgetId", 0);
            if(widgetId != 0)
            {
                articleId = bun.getString("articleId");
            }
            else
            {
                String url = bun.getString("url");
                if(isWebUrl(url))
                {
                    Log.v("mano", "INTENT URL : " +url);
                    startUrl = url;
                    lastLoaded = url;
                }
            }

        }

        MyWebViewClient client = new MyWebViewClient();
        MyJavaScriptInterface js = new MyJavaScriptInterface();
        js.context = this;



        myWeb = (WebView)findViewById(R.id.myweb);

        //disable cache
        myWeb.getSettings().setCacheMode(WebSettings. LOAD_NO_CACHE );

        // LOAD_NO_CACHE above makes every load go to the network; JavaScript must be on because
        // both history capture and article saving work through injected scripts.
        myWeb.getSettings().setJavaScriptEnabled(true);
        myWeb.getSettings().setPluginState(WebSettings.PluginState.ON);

        myWeb.getSettings().setAllowFileAccess(false);
        myWeb.getSettings().setDomStorageEnabled(true);
        myWeb.getSettings().setDatabaseEnabled(true);


        // The name HTMLOUT must match the name used in the javascript: URLs built in
        // onPageFinished and saveCurrentArticle.
        myWeb.addJavascriptInterface(js, "HTMLOUT");
        myWeb.setWebViewClient(client);
        myWeb.setWebChromeClient(new MyWebChromeClient());

        // Exactly one initial load happens: the article built from the widget's id when one was
        // given, otherwise the start URL, which may have been replaced by the intent's url.
        if(articleId == null)
        {
            Log.v("mano", "LOAD START URL: " + startUrl);
            myWeb.loadUrl(startUrl);
        }
        else
        {
            Log.v("mano", "LOAD ARTICLE ID: " + articleId);
            String url = ARTICLE_URL_FULL_BIT + articleId;
            myWeb.loadUrl(url);
        }


        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_forward).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // The save button gets its listener only on API 14 and later; on older devices it is
        // hidden.
        if(isModernEnough())
        {
            findViewById(R.id.btn_save).setOnClickListener(this);
        }
        else
        {
            findViewById(R.id.btn_save).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_save).setVisibility(View.GONE);
        findViewById(R.id.btn_history).setOnClickListener(this);
        findViewById(R.id.btn_open_browser).setOnClickListener(this);
        findViewById(R.id.btn_reload).setOnClickListener(this);

        // These two frames are used only by the chrome client's full-screen video handling.
        mContentView = (FrameLayout) findViewById(R.id.main_content);
        mTargetView = (FrameLayout) findViewById(R.id.target_view);

    }

    private static boolean isWebUrl(String url)
    {
        if(url == null)
            return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * True on API 14 (Ice Cream Sandwich) and above.
     */
    public boolean isModernEnough()
    {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            return true;
        }else{
            return false;
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        myWeb.onResume();
    }
    /**
     * Handles a new launch while this activity is already running: the url extra is loaded only
     * when it is a web URL that differs, ignoring case, from both the page shown now and the URL
     * last loaded from an intent.
     */
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        setIntent(intent);
        if(getIntent().getExtras() != null)
        {
            String intentUrl = getIntent().getExtras().getString("url");
            String webUrl = myWeb.getUrl();

            if(isWebUrl(intentUrl) && !intentUrl.equalsIgnoreCase(webUrl) && !intentUrl.equalsIgnoreCase(lastLoaded))
            {
                myWeb.loadUrl(intentUrl);
                lastLoaded = intentUrl;
            }

        }
    }
    /**
     * Start and stop calls to the analytics tracker are paired with the activity's visible
     * lifetime.
     */
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * @return true if a popup was closed
     */
    public boolean closePopups()
    {
        // Each popup layout's root id is looked up inside the content view to learn whether it is
        // attached; the result is true when at least one of the two was removed, which lets the
        // back key close popups before navigating.
        boolean closed = false;
        try
        {
            ViewGroup vg = (ViewGroup)findViewById(R.id.content);
            //try to remove all pops anyway
            if(vg.findViewById(R.id.popup_history) != null)
            {
                vg.removeView(historyPopupView);
                closed = true;
            }

            if(vg.findViewById(R.id.popup_saved) != null)
            {
                vg.removeView(savedPopupView);
                closed = true;
            }

        } catch (Exception e) {
            Log.e("mano", "error closing popups", e);
        }
        return closed;
    }
    /**
     * Removes one popup from the content view; removing the error popup also makes the WebView
     * visible again, since displayErrorPopup hid it.
     */
    public void closePopup(View pop)
    {
        try
        {
            ViewGroup vg = (ViewGroup)findViewById(R.id.content);
            vg.removeView(pop);
            if(pop == errorPopup)
            {
                myWeb.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.e("mano", "error closing popup", e);
        }
    }

    @SuppressLint("NewApi")
    public void checkButtons()
    {
        // setAlpha exists only from API 11, so older devices skip the dimming; otherwise back and
        // forward are shown at full opacity when possible and at half opacity when not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            if(myWeb.canGoBack())
            {
                findViewById(R.id.btn_back).setAlpha(1f);
            }
            else
            {
                findViewById(R.id.btn_back).setAlpha(.5f);
            }
            if(myWeb.canGoForward())
            {
                findViewById(R.id.btn_forward).setAlpha(1f);
            }
            else
            {
                findViewById(R.id.btn_forward).setAlpha(.5f);

            }

        }

    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
       Log.e("mano", "configuration changed");
    }

    public void validateButtons()
    {

    }
    /**
     * The save-article button lives inside the saved popup, so this and enableSaveButton do
     * nothing until that popup has been inflated in onCreate.
     */
    public void disableSaveButton()
    {
        if(savedPopupView != null)
        {
            View v = savedPopupView.findViewById(R.id.btn_save_article);
            v.setVisibility(View.GONE);
        }

    }
    public void enableSaveButton()
    {
        if(savedPopupView != null)
        {
            View v = savedPopupView.findViewById(R.id.btn_save_article);
            v.setVisibility(View.VISIBLE);
        }
    }

    public void willLoadAnArticle(String url)
    {
        HistoryItem hi = new HistoryItem();
        hi.url = url;
    }

    //saves parsed article in local saved db
    public void saveParsedArticle(BrowsedArticle a)
    {
        try {
            db().getArticlesDao().createOrUpdate(a);

        } catch (Exception e) {
            Log.e("mano", "History Save Error", e);
        }
    }

    /**
     * Called on a bridge thread from JavaScript; the parse and database write are handed to
     * ParseHtmlTask.
     */
    public void loadedArticleHtml(String html, String url)
    {
        new ParseHtmlTask().execute(html, url);

    }
    //called from JavaScript
    public void saveToHistory(String title, String url)
    {
        // Titles shorter than two characters are ignored; the URL doubles as the id, so revisiting
        // a page updates its row and lastTime instead of adding a duplicate, and database errors
        // are only logged.
        if(title != null && title.length() > 1)
        {
            HistoryItem hi = new HistoryItem();
            hi.title = title;
            hi.url = url;
            hi.id = url;
            hi.lastTime = System.currentTimeMillis() / 1000;
            try {
                db().getHistoryDao().createOrUpdate(hi);
            } catch (Exception e) {
                Log.e("mano", "History Save Error", e);
            }
        }

    }

    /**
     * Back on key-down first closes any open popup, then steps back through WebView history, and
     * only finishes the activity when neither is possible; the event is consumed in all three
     * cases, while a back key-up and every other key go to the default handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        final int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    if(!closePopups()) //did no actions
                    {
                        if(!goBack())///cant go back, go finish
                        {
                         finish();
                        }

                    }
                //consume event
                return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    //this is for upload file integrations
    ValueCallback<Uri> mUploadMessage = null;
    /**
     * Request code that ties the picker result in onActivityResult to the upload callback set by
     * the chrome client.
     */
    final static int FILECHOOSER_RESULTCODE = 1;

    /**
     * A cancelled pick or missing data sends null, so the page's file input gets an answer either
     * way; clearing the field afterwards stops a later result reaching an old callback.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == FILECHOOSER_RESULTCODE)
        {
            if (null == mUploadMessage) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }


    /**
     * Hides the page and centers the error layout in the content view, showing the failing URL;
     * the error_title check keeps it from being added twice, and tapping it reloads the page.
     */
    private void displayErrorPopup(String msg)
    {
        myWeb.setVisibility(View.INVISIBLE);
        ViewGroup vg = (ViewGroup)findViewById(R.id.content);

        if(vg.findViewById(R.id.error_title) == null && errorPopup != null)
        {
            ((TextView)errorPopup.findViewById(R.id.fail_url)).setText(msg);
            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lay.addRule(RelativeLayout.CENTER_IN_PARENT);

            vg.addView(errorPopup, lay);
            errorPopup.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    reloadBrowser();
                }
            });

            myWeb.setVisibility(View.INVISIBLE);
        }


    }


    /**
     * Sends one analytics event per finished page, with category web_action, action page_load and
     * the URL as label.
     */
    public void trackPageLoad(String url) {

        EasyTracker easyTracker = EasyTracker.getInstance(this);

        if (easyTracker != null) {
            // MapBuilder.createEvent().build() returns a Map of event fields and values
            // that are set and sent with the hit.
            easyTracker.send(MapBuilder
                    .createEvent("web_action",     // Event category (required)
                            "page_load",  // Event action (required)
                            url,   // Event label
                            null)            // Event value
                    .build()
            );
        }


    }
    public WebView getWebView()
    {
        return myWeb;
    }


    /**
     * Pauses the WebView, then requests transient audio focus with a listener that ignores
     * changes, so current audio focus holders are notified of a transient loss; any failure is
     * only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        myWeb.onPause();

        try
        {
            // Request transient audio focus
            AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(
                    new AudioManager.OnAudioFocusChangeListener()
                    {
                        public void onAudioFocusChange(int focusChange) {}
                    },
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception e) {
            Log.e("mano", "onPauseError: ", e);
        }
    }
    /**
     * Decides how links, resource loads and load errors are handled for the embedded view.
     */
    class MyWebViewClient extends WebViewClient {
        /**
         * Cleared after one widget click URL has been redirected, so the reload it posts is not
         * caught again; set back to true when any page finishes.
         */
        private boolean shouldIntercept = true;
        /**
         * Only failures on the site's own URLs get the error popup, a toast and a hidden spinner;
         * other failures just hide the save-article button.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            disableSaveButton();
            if(failingUrl.contains(M_URL))
            {

                displayErrorPopup(failingUrl);
                Toast.makeText(ActivityBrowser.this, "Nepavyko užkrauti puslapio", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }




        /**
         * Shows the spinner, refreshes the back and forward states, and enables saving only when
         * the URL is an article page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            checkButtons();
            if(url.contains(ARTICLE_URL_BIT))
            {
                enableSaveButton();
            }
            else
            {
                disableSaveButton();
            }
        }
        /**
         * For site pages, a script is run through the bridge that passes document.title and
         * document.URL to saveToHistory, which writes the history row.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            shouldIntercept = true;
            trackPageLoad(url);
            if(url.contains(M_URL))
            {
               //lets get page title immediately
                runOnUiThread(new Runnable() {
                    public void run() {
                        getWebView().loadUrl("javascript:HTMLOUT.saveToHistory(document.title, document.URL);");

                    }
                });

            }
           checkButtons();
        }

        // Open ad service clicks in an external activity
        public void onLoadResource (WebView view, String url)
        {

            // Scripts, png images and one tracking host are skipped; for any other resource, an
            // ad-click URL with a non-zero hit-test type is opened in an outside app and the load
            // in this view is stopped.
            String extension = FilenameUtils.getExtension(url);
            if (!url.endsWith(".js") && !"js".equals(extension) && !"png".equals(extension) && !url.contains("track.adform.net")){
                if (view.getHitTestResult() != null) {

                    if (isAdServiceClick(url)) {
                        if (view != null && view.getHitTestResult().getType() > 0) {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri
                                            .parse(url)));
                            view.stopLoading();
                        }
                    }
                }
            }
        }


        /**
         * Runs on a background thread, so the re-load of a widget click URL is posted to the
         * view's thread; returning null lets the WebView fetch the request itself.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest (WebView view, String url) {

            if(shouldIntercept)
            {
                if (url.contains("api.cxense.com/public/widget/click/"))  {
                    try {
                        //we will re-open, so stop consumption; requests come on a background thread
                        view.post(new Runnable() {
                            public void run() { view.loadUrl(url); }
                        });
                        shouldIntercept = false;

                        return null;
                    } catch (Exception e)
                    {
                        //Something went wrong
                    }

                }

            }

            return super.shouldInterceptRequest(view, url);

        }




        /**
         * Returning true means this method dealt with the link and the WebView will not load it;
         * false lets the WebView load it normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String inUrl) {
            boolean handled = false;




            // Stays null when the string is not a valid URL, and the host check below tests for
            // null before reading the host.
            URL u = null;

            try {
                u = new URL(inUrl);
            } catch (Exception e) {
            }
            // URLs containing the one excluded host fragment are never handled here and load
            // normally.
            if(!inUrl.contains("freep.bite.lt"))
            {
                // Two fixed live-stream prefixes open the native video player, passing 1 or 2 as
                // the live number.
                if (inUrl.startsWith("http://tv.talrevio.lt/live/xxxxxxx")) {
                    showStream(1);

                    handled = true;

                } else if (inUrl.startsWith("http://tv.talrevio.lt/live2/xxxxx")) {
                    showStream(2);

                    handled = true;

                }else if (!inUrl.startsWith(M_URL) && !inUrl.startsWith("http://tv.talrevio.lt") && !(u != null && u.getHost().contains("talrevio.lt")) && !inUrl.contains("api.cxense.com/public/widget/click/") || isAdServiceClick(inUrl)) {
                    // This branch covers links outside the site, unless they are widget click
                    // URLs, and any ad click, since the final || applies to the whole chain of &&
                    // tests; video files go to a player, mailto and tel to the mail and dialer
                    // choosers.
                    if(inUrl.contains(".mp4") || inUrl.contains(".m3u8"))
                    {
                        playMediaFromUrl(inUrl);
                        handled = true;
                    }
                    else if (inUrl.startsWith("mailto:")) {


                        MailTo mt = MailTo.parse(inUrl);
                        Intent i = newEmailIntent(ActivityBrowser.this, mt.getTo(), mt.getSubject(), mt.getBody(),
                                mt.getCc());
                        startActivity(Intent.createChooser(i, "Siųsti laišką..."));
                        handled = true;
                    } else if(inUrl.startsWith("tel:")){
                        Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse(inUrl));

                        startActivity(Intent.createChooser(callintent, "Skambinti..."));
                        handled = true;
                    }else if (isAdServiceClick(inUrl)) {

                        Log.i("mano", "AD URL: " + inUrl);
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(inUrl)));
                        handled = true;
                    }else {
                        // Ad clicks and URLs still containing the site suffix followed by a slash
                        // open in an outside app; anything else is marked handled and only a toast
                        // is shown, so nothing opens.
                        if(inUrl.contains(M_URL+"/"))
                        {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri
                                            .parse(inUrl)));
                            handled = true;
                        }
                        else
                        {
                            handled = true;
                            Toast.makeText(ActivityBrowser.this, "Nepavyko atverti: "+inUrl, Toast.LENGTH_SHORT).show();

                        }

                    }
                } else {
                    // Site links are loaded explicitly into this same view and reported as
                    // handled.
                    Log.v("mano","u:"+inUrl);
                    handled = true;
                    view.loadUrl(inUrl);


                }
            }


            return handled;
        }

    }
    public boolean isAdServiceClick(String url) {
        if (url != null) {
            //return true if url matches any in this list
            ArrayList<String> templates = new ArrayList<String>();
            templates.add("www.googleadservices.com/pagead/aclk");
            templates.add("adclick.g.doubleclick.net/aclk");
            templates.add("googleads.g.doubleclick.net/aclk");
            templates.add("eu2.madsone.com/click");
            templates.add("lrytasadlt.hit.gemius.pl/hitredir/");
            templates.add("track.adform.net/C/");

            templates.add("e1.talrevio.lt/eas/cu=");
            templates.add("www.rinka.lt/?utm_source=talrevio");
            templates.add("rinka.lt/skelbimas/");
            templates.add("googleads.g.doubleclick.net/pagead/aclk");

            templates.add("videobumas.talrevio.lt");
            if (url.contains("?view=ivedimo_forma")) {
                return true;
            }

            for (String temp : templates) {
                int index = url.indexOf(temp);
                if (index > -1  && index < 10) {
                    Log.v("mano", "Index: " + index + " " + url);
                    return true;
                }
            }
        }

        return false;
    }



    /**
     * Builds a plain ACTION_SEND intent from the parsed mailto parts; the address is wrapped in an
     * array as EXTRA_EMAIL expects.
     */
    public static Intent newEmailIntent(Context context, String address, String subject,
                                        String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        return intent;
    }

    /**
     * Hands the URL to any app that views video, in a new task kept out of history; when no app
     * can take it a toast is shown instead.
     */
    private void playMediaFromUrl(String url)
    {
        try
        {
            Intent viewMediaIntent = new Intent();
            viewMediaIntent.setAction(Intent.ACTION_VIEW);
            viewMediaIntent.setDataAndType(Uri.parse(url),"video/*");
            viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(viewMediaIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Nepavyko paleisti video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The WebView is paused through reflection and any failure is ignored; then
     * VideoPlayerActivity is started with stream=true and the given live number.
     */
    public void showStream(int live)
    {

        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(myWeb, (Object[]) null);

        } catch(Exception e) {}

        Intent myIntent = new Intent();
        myIntent.setClassName(this, VideoPlayerActivity.class.getName());
        myIntent.putExtra("stream", true);
        myIntent.putExtra("live", live);
        startActivity(myIntent);
    }

    /**
     * Shares the current WebView URL as plain text through the system chooser.
     */
    private void shareLoadedUrl()
    {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, myWeb.getUrl());
                startActivity(Intent.createChooser(intent, "Dalintis nuoroda..."));

    }
    /**
     * Steps back past consecutive history entries with the same URL as the current one. With
     * entries A, B, C, C and current index 3, C matches at index 3 and 2, B stops the loop, and
     * the view moves back 2 to B. Index 0 is never compared, and canGoBack implies a current index
     * of at least 1, so the current entry always counts once and this returns true.
     */
    private boolean goBack()
    {
        WebBackForwardList backList = myWeb.copyBackForwardList();
        int currentPos = backList.getCurrentIndex();
        WebHistoryItem current = backList.getCurrentItem();
        if(myWeb.canGoBack())
        {
            closePopup(errorPopup);

            int ihave = 0;
            for(int i = currentPos; i>0;i--)
            {
                WebHistoryItem t =  backList.getItemAtIndex(i);
                if(current.getUrl().equalsIgnoreCase(t.getUrl())) //i have it
                {
                    ihave++;
                }
                else
                {
                    break;
                }
            }
            if(ihave != 0)
            {
                myWeb.goBackOrForward(ihave*-1);
                return true;
            }

        }

        return false;
    }
    /**
     * Forward moves one step only and also closes the error popup.
     */
    private void goForward()
    {
        if(myWeb.canGoForward())
        {
            closePopup(errorPopup);
            myWeb.goForward();
        }
    }

    /**
     * Pages whose URL is null or contains data:text/html cannot be opened outside and get a toast;
     * otherwise a confirmation dialog is shown.
     */
    private void openInBrowser()
    {
        String currentUrl = myWeb.getUrl();
        if(currentUrl != null && !currentUrl.contains("data:text/html"))
        {
        new AlertDialog.Builder(this)
                .setTitle("Atverti naršyklėje?")
                .setMessage("Norite atidaryti šį puslapį nustatytoje naršyklėje?")
                .setPositiveButton("Taip", new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL is read again at tap time, so the page shown when the user
                        // confirms is the one opened.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myWeb.getUrl())));
                    }
                })
                .setNegativeButton("Ne", null)
                .show();
        }
        else
        {
            Toast.makeText(ActivityBrowser.this, "Negalima atidaryti šio puslapio", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a minimal page from the stored fields; they are inserted as-is, so the body keeps the
     * markup captured from the article.
     */
    private String generateHtmlFromSavedArticle(BrowsedArticle a) {
        String retHtml = "<html><body style='width:100%; padding:0px; margin:0;'>";
        retHtml += "<div style='padding:10px;'>";
        retHtml += "<h1>"+a.title+"</h1>";
        retHtml += "<h3>"+a.date+"</h3>";
        retHtml += "<p>"+a.body+"</p>";
        retHtml += "</div></body></html>";
        return retHtml;
    }

    /**
     * After confirmation the row is deleted and the saved list reloaded; a database failure is
     * ignored and the list stays as it was.
     */
    private void maybeDeleteThisItem(final BrowsedArticle a)
    {
        new AlertDialog.Builder(this)
                .setTitle("Ištrinti?")
                .setMessage("Norite ištrinti šį išsaugotą straipsnį?")
                .setPositiveButton("Taip", new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            db().getArticlesDao().delete(a);
                            //reload list
                            new ReloadSavedTask().execute();
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton("Ne", null)
                .show();
    }

    /**
     * Removes the error popup, making the WebView visible again, before reloading.
     */
    private void reloadBrowser()
    {
        closePopup(errorPopup);
        myWeb.reload();
    }
    

    /**
     * Only article pages are captured: a script sends the full document HTML and URL back through
     * the bridge, and the spinner shown here is hidden when ParseHtmlTask finishes.
     */
    private void saveCurrentArticle()
    {
        String url = myWeb.getUrl();

                if(url.contains(ARTICLE_URL_BIT))//only save article urls
                {
                    progressBar.setVisibility(View.VISIBLE);
                    myWeb.loadUrl("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML, document.URL);");


                }
                else
                {
                    Toast.makeText(ActivityBrowser.this, "Negalima išsaugoti šio puslapio", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }

    }

    /**
     * Toggles the saved-articles popup, closing the history popup first; with force true an
     * already open popup is left open instead of being closed.
     */
    private void displaySavedPopup(boolean force)
    {
        closePopup(historyPopupView);
        ViewGroup vg = ((ViewGroup)findViewById(R.id.content));
        if(historyPopupView != null)
            vg.removeView(historyPopupView);
            // Listeners and the adapter are attached each time the popup is opened, and the list
            // is reloaded from the database before the popup is added above the footer.
            if(vg.findViewById(R.id.popup_saved) == null)
            {

                ListView savedList = (ListView) savedPopupView.findViewById(R.id.pop_list);
                savedPopupView.findViewById(R.id.btn_save_article).setOnClickListener(this);
                savedPopupView.findViewById(R.id.btn_close_popup).setOnClickListener(new View.OnClickListener(){

                     @Override
                     public void onClick(View v) {
                         closePopups();
                     }
                 });


                savedList.setAdapter(sadapt);
                savedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                                   int arg2, long arg3) {


                        // A long press asks to delete the row's saved article; returning false
                        // leaves the event unconsumed.
                        AdapterItem ai = (AdapterItem)sadapt.getItem(arg2);
                        if(ai.ba != null)
                        {
                            maybeDeleteThisItem(ai.ba);
                        }
                        return false;
                    }
                });
                savedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        AdapterItem ai = (AdapterItem)sadapt.getItem(arg2);
                        if(ai.ba != null)
                        {
                            // Renders the saved copy with no base URL instead of fetching the
                            // page, then closes the popup.
                            String html = generateHtmlFromSavedArticle(ai.ba);
                            myWeb.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                            vg.removeView(savedPopupView);
                        }
                    }
                });


                new ReloadSavedTask().execute();
                RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
                lay.addRule(RelativeLayout.ABOVE, R.id.footer);
                lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                vg.addView(savedPopupView, lay);
                if(historyPopupView != null)
                    vg.removeView(historyPopupView);
            } else if(!force){
                vg.removeView(savedPopupView);
            }


    }

    /**
     * Toggles the history popup, closing the saved popup first; opening wires the close button and
     * row clicks and starts a reload of the list.
     */
    private void displayHistoryPopup()
    {
        closePopup(savedPopupView);
        ViewGroup vg = ((ViewGroup)findViewById(R.id.content));

        if(vg.findViewById(R.id.popup_history) == null)
        {
            historyPopupView.findViewById(R.id.btn_close_popup).setOnClickListener(new View.OnClickListener(){

                 @Override
                 public void onClick(View v) {
                     closePopups();
                 }
             });
            ListView historyList = (ListView) historyPopupView.findViewById(R.id.pop_list);


            historyList.setAdapter(hadapt);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // A tapped history row loads its stored URL in the WebView and closes the
                    // popup.
                    AdapterItem ai = (AdapterItem)hadapt.getItem(arg2);
                    if(ai.hi != null)
                    {
                        myWeb.loadUrl(ai.hi.url);
                        vg.removeView(historyPopupView);
                    }
                }
            });

            new ReloadHistoryTask().execute();
            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lay.addRule(RelativeLayout.ABOVE, R.id.footer);
            vg.addView(historyPopupView, lay);
        } else {
            vg.removeView(historyPopupView);
        }


    }

    /**
     * Dispatches footer and popup button clicks by view id; the save-article button id is reached
     * only from inside the saved popup.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:

                shareLoadedUrl();

                break;
            case R.id.btn_save:


                displaySavedPopup(false);
                break;
            case R.id.btn_history:


                displayHistoryPopup();
                break;
            case R.id.btn_back:
                goBack();
                break;
            case R.id.btn_forward:
                goForward();
                break;
            case R.id.btn_open_browser:
                openInBrowser();
                break;
            case R.id.btn_reload:

                reloadBrowser();

                break;
            case R.id.btn_save_article:
                saveCurrentArticle();
                break;
        }
    }


    /**
     * Returns the MD5 digest of the string's bytes as 32 lowercase hex characters, or null if MD5
     * is unavailable.
     */
    public String MD5(String md5) {
        String s=null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits and the first is dropped, so a byte
                // 0x0A becomes "10a" and then "0a", keeping the leading zero.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            s = sb.toString();
        }
        catch (NoSuchAlgorithmException e) {}
        return s;
    }


    /**
     * Blocking GET that must run off the main thread. Status 200 or 201 returns the body with a
     * newline after each line, any other status returns null, and an exception returns the
     * exception's toString text, so callers cannot tell an error text from a body by type alone.
     */
    public String getJSON(String url) {
        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();

            c.connect();
            int status = c.getResponseCode();

            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line+"\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (Exception ex) {
            return ex.toString();

        } finally {
            try {
                if(c != null)
                    c.disconnect();
            } catch (Exception ex) {
            }
        }
        return null;
    }
    /**
     * Reads the 30 newest history rows by lastTime in the background and puts them into the
     * history adapter; on any query error the list stays null and the adapter keeps its old items.
     */
    private class ReloadHistoryTask extends AsyncTask<Void, Void, List<HistoryItem>> {

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected List<HistoryItem> doInBackground(Void... params) {
            List<HistoryItem> list = null;


            try {

                QueryBuilder<HistoryItem, Integer> queryBuilder =
                        db().getHistoryDao().queryBuilder();
                        // newest first
                queryBuilder.orderBy("lastTime", false).limit(30l);

                PreparedQuery<HistoryItem> preparedQuery = queryBuilder.prepare();

                list = db().getHistoryDao().query(preparedQuery);
            } catch(Exception e){
            }

            return list;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(List<HistoryItem> history) {
            // onPostExecute runs on the main thread, so the adapter can be changed here; each row
            // keeps its HistoryItem so a click can read the URL.
            if(hadapt != null && history != null)
            {
                List<AdapterItem> items = new ArrayList<AdapterItem>();
                for(HistoryItem hi : history)
                {
                    AdapterItem i = new AdapterItem();
                    i.title = hi.title;
                    i.hi = hi;
                    items.add(i);
                }
                hadapt.setItems(items);
            }
        }

    }
    /**
     * Same pattern as the history reload but for all saved articles, newest savedTime first, with
     * no row limit.
     */
    private class ReloadSavedTask extends AsyncTask<Void, Void, List<BrowsedArticle>> {

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected List<BrowsedArticle> doInBackground(Void... params) {
            List<BrowsedArticle> list = null;


            try {

                QueryBuilder<BrowsedArticle, Integer> queryBuilder =
                        db().getArticlesDao().queryBuilder();
                // newest first
                queryBuilder.orderBy("savedTime", false);

                PreparedQuery<BrowsedArticle> preparedQuery = queryBuilder.prepare();

                list = db().getArticlesDao().query(preparedQuery);
            } catch(Exception e){
            }

            return list;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(List<BrowsedArticle> history) {
            if(sadapt != null && history != null)
            {
                List<AdapterItem> items = new ArrayList<AdapterItem>();
                for(BrowsedArticle ba : history)
                {
                    AdapterItem i = new AdapterItem();
                    i.title = ba.title;
                    i.ba = ba;
                    items.add(i);
                }
                sadapt.setItems(items);
            }
        }

    }
    /**
     * Takes the page HTML and URL, pulls the headline, date and content blocks out with Jsoup, and
     * stores the result as a saved article in the background.
     */
    private class ParseHtmlTask extends AsyncTask<String, Void, BrowsedArticle> {

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected BrowsedArticle doInBackground(String... params) {
            String html = params[0];
            String url = params[1];
            BrowsedArticle a= null;
            Document doc;

            doc = Jsoup.parse(html);
            //articleTitle
            try {
                a = new BrowsedArticle();
                // The title is the first text node of the first headline h1; when that element or
                // text node is missing the exception is swallowed and the article keeps a null
                // url, so it is not saved.
                TextNode txt = (TextNode) doc.select(".news-page-headline h1").first().textNodes().get(0);
                if(txt != null && txt.text().trim().length() > 1)
                {
                    a.title = txt.text().trim();
                    a.url = url;
                    // The id is the URL with the full article prefix removed, so a URL made of
                    // that prefix followed by 123 gets id 123; the body joins the inner HTML of
                    // every non-empty content block in document order.
                    a.id = url.replace(ARTICLE_URL_FULL_BIT, "");
                    a.date = doc.select(".news-page-headline h3").text();
                    a.savedTime = System.currentTimeMillis() / 1000;
                    a.body = "";
                    Elements bodyPages = doc.select(".news-page-content");
                    for(Element e : bodyPages)
                    {
                        String str = e.html();
                        if(str != null && str.length() > 0)
                        {
                            a.body += str;
                        }
                    }


                }
            } catch (Exception e)
            {

            }
            // Only articles with a URL on an article page reach the database, and that write
            // happens on this background thread.
            if(a != null && a.url != null && a.url.contains(ARTICLE_URL_BIT))
            {
                saveParsedArticle(a);
            }


            return a;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        /**
         * Runs whether or not parsing succeeded: the saved list is refreshed and the spinner shown
         * by saveCurrentArticle is hidden.
         */
        @Override
        protected void onPostExecute(BrowsedArticle result) {
            new ReloadSavedTask().execute();
            progressBar.setVisibility(View.GONE);
        }

    }


}
