/*
 * Parses a news block list with SAX into Category blocks, each holding its Article list.
 * startElement opens state: blokas starts a Category and sets inBlock, straipsniai starts a fresh
 * article list, and str starts an Article and sets inArticle. endElement fills fields from the
 * text collected in builder, which is cleared after every end tag. Outside an article it sets the
 * block's id and title, attaches the list on straipsniai and adds the block on blokas. Inside an
 * article it sets sid, title, date, commentCount and icon, and the closing str adds the article
 * and leaves article mode.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.common.Utils;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.Image;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a block/category/article list from News block list menu
 */
public class NewsBlockListHandler extends DefaultHandler {
	private String top6_tag="top6", categories_tag="kiti_str";
	private boolean readingTop6=false, readingCats=false, readingArticle=false, inBlock=false, inArticle=false;
	private Category cat;
	private Article art;
	private StringBuilder builder;
	public List<Category> cats = new ArrayList<Category>();
	private List<Article> articles = new ArrayList<Article>();
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// The inArticle check keeps article tags such as pavadinimas from overwriting the block
		// title.
		if(inBlock && !inArticle){
			if(localName.equalsIgnoreCase("blokas"))
				cats.add(cat);
			else
				if(localName.equalsIgnoreCase("id") && inBlock)
					cat.id = Integer.parseInt(builder.toString().trim());
				else
					if(localName.equalsIgnoreCase("pavadinimas") && inBlock)
						cat.title=builder.toString();
			if(localName.equalsIgnoreCase("straipsniai")){
				cat.articles=articles;
			}
		}
		if(inArticle){
			if(localName.equalsIgnoreCase("str_id")){
				art.sid = builder.toString().trim();
			}else
			if(localName.equalsIgnoreCase("pavadinimas")){
				art.title = builder.toString().trim();
			}else
			if(localName.equalsIgnoreCase("data")){
				art.date = builder.toString().trim();
			}else
			if(localName.equalsIgnoreCase("kiek")){
				art.commentCount = Utils.parseCount(builder.toString());
			}else
			 if(localName.equalsIgnoreCase("foto_id")){
					// Only photo ids longer than three characters get an icon; the template's size
					// slot becomes 5 for small, 7 for medium and 3 for large.
					if(builder.toString().length()>3){
					Image img=new Image();
					img.id=builder.toString();
					String fotoURL="http://img.news.example/show_foto/?id=#FOTO_ID#&s=#SIZE#&f=4";
					fotoURL = fotoURL.replace("#FOTO_ID#", builder.toString());
					img.smallURL = fotoURL.replace("#SIZE#", "5");
					img.mediumURL = fotoURL.replace("#SIZE#", "7");
					img.largeURL = fotoURL.replace("#SIZE#", "3");
					art.icon=img;}
				}else
			 if(localName.equalsIgnoreCase("str")){
					articles.add(art);
					inArticle=false;
				}
			}
			builder.setLength(0);
		}
		
		public void startDocument() throws SAXException {
			super.startDocument();
			builder=new StringBuilder();
		}
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			if(localName.equalsIgnoreCase("blokas")){
				cat=new Category();
				inBlock=true;
				inArticle=false;
			}
			if(localName.equalsIgnoreCase("straipsniai") && inBlock){
				// A new list per straipsniai keeps each block from sharing another block's
				// articles.
				articles=new ArrayList<Article>();
			}
			if(localName.equalsIgnoreCase("str") && inBlock){
				art=new Article();
				inArticle=true;
			}
		}
	}
