/*
 * Represents one news, paper or video item. ORMLite maps it to the articles table through its
 * @DatabaseField members, with sid as the key; fields without the annotation exist only in memory.
 * An Article is either filled field by field by the parsers or built from a MyJson.JObjResult,
 * whose constructor picks an image type and calls createMainImage to set icon. getUrl and
 * getFullTitle derive display values from sid, title and commentCount.
 */
package lt.talrevio.data.objects;

import android.text.SpannedString;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lt.talrevio.data.mine.MyJson;

@DatabaseTable(tableName = "articles")
public class Article {

	public String	fotoURL;

	@DatabaseField(columnName = "id", id = true)
	public String	sid = null;

	@DatabaseField(columnName = "title")
	public String	title = null;

	@DatabaseField(columnName = "articleText")
	public String	text = "";
	public String	author = null;

	@DatabaseField(columnName = "articleDate")
	public String	date = null;
	public SpannedString textSpanable = null;

	public String	title2 = null;
	public String	teaser = "";

	@DatabaseField(columnName = "commentCount")
	public int		commentCount = 0;

	@DatabaseField(columnName = "section")
	public int		sectionID = 0;

	public String	categoryTitle = null;

	@DatabaseField(columnName = "videoSrc")
	public String	videoSrc = null;

	@DatabaseField(canBeNull = true, columnName = "iconURL")
	public String	iconURL = null;

	@DatabaseField(canBeNull = true, columnName = "imageURL")
	public String	imageURL = null;

	@DatabaseField(canBeNull = true, columnName = "categoryName")
	public String	catName = null;

	public int		videoSection = 0;

	public boolean	isVideo = false;
	public boolean	isPaper = false;

	public URL		url = null;

	public List<Image>	images = new ArrayList<Image>();

	public boolean	full = false;
	public Image	icon = null;

	boolean			favorited = false;
	public int		catId = 0;
	public int		type = 0;

	/**
	 * These codes share their values with ArticleTag's constants.
	 */
	public static final int	TYPE_NEWS = 1;
	public static final int	TYPE_PAPER = 2;
	public static final int	TYPE_VIDEO = 3;


	public Article(){
	}

	/**
	 * Example: w 2 gives image type 3, w 3 gives 5, and any other w gives 4.
	 */
	public Article(MyJson.JObjResult r) {
		title = r.title2;

		type = r.w;

		catId = r.tema_id;

		sid = r.main_id;

		int fotoType = 4;

		if(r.w == 2) fotoType = 3;
		if(r.w == 3) fotoType = 5;

		createMainImage(r.foto_id, fotoType);
	}

	
	public void createMainImage(int fotoId, int type){
		// A fotoId of 0 means no image, and icon is left as it was.
		if(fotoId == 0) return;
		
		Image img = new Image();

		// The image type is appended to the template, and the #FOTO_ID# and #SIZE# placeholders
		// are replaced below.
		String fotoURL = "http://img.news.example/show_foto/?id=#FOTO_ID#&s=#SIZE#&f=" + type;
		fotoURL = fotoURL.replace("#FOTO_ID#", fotoId+"");

		if(type == 3){
			Log.v("mano", "fotourl: "+fotoURL);
		}

		//small,medium and large
		if(type == 4){
			img.smallURL = fotoURL.replace("#SIZE#", "5");
			img.mediumURL = fotoURL.replace("#SIZE#", "7");
			img.largeURL = fotoURL.replace("#SIZE#", "3");
		}else if(type == 5){
			img.smallURL = fotoURL.replace("#SIZE#", "2");
			img.mediumURL = fotoURL.replace("#SIZE#", "2");
			img.largeURL = fotoURL.replace("#SIZE#", "1");
		}else{
			img.smallURL = fotoURL.replace("#SIZE#", "3");
			img.mediumURL = fotoURL.replace("#SIZE#", "1");
			img.largeURL = fotoURL.replace("#SIZE#", "5");
		}

		icon = img;
	}

	/**
	 * Only text is copied from a; every other field keeps its current value.
	 */
	public void updateWithFullData(Article a) {
		text = a.text;
	}

	public String getFullTitle() {
		// Example: title News with 3 comments gives News (3); with 0 comments the title is
		// returned alone.
		return commentCount > 0 ? title + " (" + commentCount + ")"	: title;
	}

	public void setURL(String u) {
		// A malformed string only prints the exception and leaves url unchanged.
		try {
			url = new URL(u);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public String getUrl(ArticleTag tag) {
		String s = null;
		// Any type other than news, paper or video, such as TYPE_FOTO, returns null.
		switch (tag.type) {
		case ArticleTag.TYPE_NEWS:
			s = "http://www.news.example/-" + sid + "-.htm";
			break;
		case ArticleTag.TYPE_PAPER:
			s = "http://www.news.example/index.asp?id=" + sid + "&view=2";
			break;
		case ArticleTag.TYPE_VIDEO:
			s = "http://www.news.example/videonews/?id=" + sid;
			break;
		}
		return s;
	}

}
