/*
 * Groups articles under an id and title, with flags for loading state, folding and block use. The
 * constructor always creates an empty article list, so addArticle works at once.
 */
package lt.talrevio.data.objects;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Category {
	public int			id;
	public String		title;
	
	public URL			url 			= null;
	public boolean		full 			= false;
	public int			articleCount 	= 0;
	public boolean		topNews 		= false;
	public boolean		favorites 		= false;
	
	public int			index			= 0;
	public boolean		isBlock			= false;
	public int			parentId		= 0;
	
	public int			type			= 0;
	
	//for folding
	public boolean		folded			= false;
	public List<Category> cats			= null;
	
	public List<Article> articles 		= null;
	
	public void setURL(String u) {
		try{
			url = new URL(u);
		}catch (Exception e){
			System.out.println(e);
		}
	}
	
	public Category(){
		articles	= new ArrayList<Article>();
		full 		= false;
	}
	
	public void addArticle(Article art){
		this.articles.add(art);
	}
	
	public void setArticles(List<Article> items){
		// Keeps the caller's list as given and marks the category full.
		this.articles = items;
		this.full = true;
	}
	
	/**
	 * Example: id 7 gives the key cat-fold-7.
	 */
	public String getPrefFoldKey(){
		return "cat-fold-"+this.id;
	}
}
