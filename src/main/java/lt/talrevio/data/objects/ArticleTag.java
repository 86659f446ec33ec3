/*
 * Parcelable locator for an article that carries its type, list positions, ids, date, station and
 * search text between Android components. writeToParcel and the private Parcel constructor handle
 * the same eleven values in the same order. CREATOR calls that constructor when Android rebuilds
 * the object.
 */
package lt.talrevio.data.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleTag implements Parcelable {
	public int position = 0;
	public String date = null;
	public String stationId = null;

	/**
	 * Defaults to news; Article.getUrl chooses its link form by this value.
	 */
	public int type = TYPE_NEWS;
	
	public int categoryIndex = 0;
	public int articleIndex = 0;
	
	public int categoryId = 0;
	public String articleId = null;
	public int parentId = 0;
	public int blockIndex = 0;
	public String searchStr = null;
	
	/**
	 * The first three codes match Article's type constants.
	 */
	public static final int TYPE_NEWS = 1;
	public static final int TYPE_PAPER = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_FOTO = 11;
	public static final int TYPE_FOTODAY = 12;
	public static final int TYPE_TV = 21;
	public static final int TYPE_WEATHER = 31;
	
	public ArticleTag(){
	
	}
	
	public ArticleTag(int catidx, int artidx){
		categoryIndex = catidx;
		articleIndex = artidx;
	}
	
	public ArticleTag(int catID, String artId){
		categoryId = catID;
		articleId = artId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A new field must be written here and read at the same position below, or every later
		// read shifts.
		out.writeInt(type);
		out.writeInt(categoryIndex);
		out.writeInt(articleIndex);
		out.writeInt(position);
		out.writeString(date);
		out.writeString(stationId);
		
		out.writeString(articleId);
		out.writeInt(categoryId);
		out.writeInt(parentId);
		out.writeInt(blockIndex);
		
		out.writeString(searchStr);
	}

	public static final Parcelable.Creator<ArticleTag> CREATOR = new Parcelable.Creator<ArticleTag>() {
		@Override
		public ArticleTag createFromParcel(Parcel in) {
			return new ArticleTag(in);
		}

		@Override
		public ArticleTag[] newArray(int size) {
			return new ArticleTag[size];
		}
	};
	
	/**
	 * Reads in exactly the write order; the string fields may come back null.
	 */
	private ArticleTag(Parcel in){
		type = in.readInt();
		
		categoryIndex = in.readInt();
		articleIndex = in.readInt();
		position = in.readInt();
		date = in.readString();
		stationId = in.readString();
		
		articleId = in.readString();
		categoryId = in.readInt();
		parentId = in.readInt();
		
		blockIndex = in.readInt();
		
		searchStr = in.readString();
	}
}
