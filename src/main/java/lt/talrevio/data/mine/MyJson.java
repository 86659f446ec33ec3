/*
 * Runs a text search over HTTP and maps the JSON reply with Gson onto nested classes:
 * JObjMain.rez.matches holds one JObjResult per hit.
 */
package lt.talrevio.data.mine;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import lt.talrevio.common.StreamToString;

public class MyJson {
	public static final String searchURL="http://www1.news.example/m_search.asp?kur=1&textas=";
	/**
	 * Fetches the results for the search text; null when the search fails.
	 */
	public static JObjMain loadData(String search){
		try {
			// The text is URL-encoded as UTF-8 and appended to searchURL; the whole reply is read
			// into a string before parsing.
			URL url = new URL(searchURL + URLEncoder.encode(search, "UTF-8"));
			return new Gson().fromJson(StreamToString.convertStreamToString(url.openStream()), JObjMain.class);
		} catch (Exception e) {
			Log.e("mano", "search", e);
			return null;
		}
	}
	
	public class JObjMain{
		public JObjRez rez = null;
	}
	public class JObjRez{
		public List<JObjResult> matches=null;
	}
	public class JObjResult{
		public String main_id=null;
		public String title2=null;
		public String tekstas=null;
		public String dat=null;
		public int tema_id=0;
		public int w=0;
		public int foto_id=0;
	}
}
