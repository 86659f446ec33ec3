/*
 * Parses a video listing with SAX into catList, a list of video categories that each hold their
 * clips as Article objects. characters appends text to one shared builder, and every endElement
 * reads that text and then clears it. startElement opens a new Category on top, tema_id, new and
 * pop, and a new Article on clip. endElement fills in the open clip or category and adds finished
 * categories to catList. startDocument must run first because it creates the builder.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.common.AppSettings;
import lt.talrevio.common.Utils;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.Image;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VideoBlockHandler extends DefaultHandler {
	private StringBuilder builder;
	private Category category;
	private Article video;
	private String itemTag = "clip";
	private String topTag = "top";
	private String kitiTag = "kiti";
	
	public List<Category> catList = new ArrayList<Category>();
	
	/**
	 * True only between a clip's start and end, so a closing tema nested inside a clip does not
	 * end the category.
	 */
	boolean insideVideo = false;
	/**
	 * True from the top element until kiti or tema_id opens; while set, tema_pavadinimas cannot
	 * replace the TOP4 title and site_id leaves parentId alone.
	 */
	boolean insideTop = false;
	/**
	 * Set when new or pop opens and never cleared by this handler, so later tema_pavadinimas text
	 * no longer sets any title.
	 */
	boolean ignoreOtherTitles = false;
	boolean insideList = false;
	boolean special = false;

	private AppSettings set = AppSettings.getSingletonObject();
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one element's text in several chunks, so the text is appended rather
		// than assigned.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		
		if (localName.equalsIgnoreCase(itemTag)) {
			// The clip joins whichever category was opened most recently, so a category opener
			// must come before its clips.
			category.articles.add(video);
			insideVideo = false;
		}else if (localName.equalsIgnoreCase("pavadinimas")) {
			video.title = builder.toString();
		} else if (localName.equalsIgnoreCase("data")) {
			video.date = builder.toString();
		}else if (localName.equalsIgnoreCase("tekstas")) {
			video.teaser = builder.toString().trim();
			// teaser and text both receive the same trimmed text.
			video.text = builder.toString().trim();
		} else if (localName.equalsIgnoreCase("koment_kiek")) {
			video.commentCount = Utils.parseCount(builder.toString());
		} else if (localName.equalsIgnoreCase("tema_pavadinimas") && !insideTop && !ignoreOtherTitles) {
			category.title = builder.toString();
		} else if (localName.equalsIgnoreCase("tema_id")) {
			category.id = Integer.parseInt(builder.toString().trim());
		}else if (localName.equalsIgnoreCase("id")) {
			video.sid = builder.toString().trim();
		} else if (localName.equalsIgnoreCase("site_id")) {
			video.videoSection = Integer.parseInt(builder.toString().trim());
			// Example: site_id 5 sets videoSection to 5, and also sets parentId to 5 if it is
			// still 0 and the top block is not open. Later clips leave that parentId unchanged.
			if(category.parentId == 0 && !insideTop)
				category.parentId = Integer.parseInt(builder.toString().trim());
		} else if (localName.equalsIgnoreCase("video_file")) {
			video.videoSrc = builder.toString().trim();
		} else if (localName.equalsIgnoreCase("foto_id")) {
			// Untrimmed text longer than two characters builds an icon: 123 builds one and 12 does
			// not. Small and medium share one size.
			if(builder.toString().length() > 2){
				Image img = new Image();
				img.id = builder.toString();
				String fotoURL = set.video_photo_url;
				fotoURL = fotoURL.replace("#FOTO_ID#", builder.toString());
				
				img.smallURL = fotoURL.replace("#SIZE#", "2");
				img.mediumURL = fotoURL.replace("#SIZE#", "2");
				img.largeURL = fotoURL.replace("#SIZE#", "1");
				
				video.icon = img;
			}
		}else if ((localName.equalsIgnoreCase("tema") && !insideVideo) || localName.equalsIgnoreCase(topTag)) {
			// A closing tema outside any clip, or a closing top, keeps the category only if it
			// collected at least one clip.
			if(category.articles.size() > 0) catList.add(category);
		} else if (localName.equalsIgnoreCase("new") || localName.equalsIgnoreCase("pop")) {
			
			// new and pop categories go to the front even when empty, so whichever closes later
			// ends up first.
			catList.add(0,category);
		} 
		
		// Clearing here keeps a child's text out of its parent's closing tag.
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		if (localName.equalsIgnoreCase(itemTag)) {
			video = new Article();
			video.full = true;
			video.isVideo = true;
			insideVideo = true;
		}else if (localName.equalsIgnoreCase(topTag)) {
			insideTop = true;
			insideVideo = false;
			
			category = new Category();
			category.type = ArticleTag.TYPE_VIDEO;
			category.title = "TOP4";
		}else if (localName.equalsIgnoreCase(kitiTag)) {
			insideTop = false;
			insideVideo = false;
			
			insideList = true;
		}else if (localName.equalsIgnoreCase("tema_id")) {
			insideTop = false;
			insideVideo = false;
			
			// Each tema_id opens a fresh category, and its id is parsed when the element closes.
			category = new Category();
			category.type = ArticleTag.TYPE_VIDEO;
		}else if (localName.equalsIgnoreCase("new")) {
			insideList = true;
			
			// new and pop categories get fixed ids and titles and are marked topNews.
			category = new Category();
			category.type = ArticleTag.TYPE_VIDEO;
			category.title = "Naujausi";
			category.topNews = true;
			ignoreOtherTitles = true;
			category.id = 10002;
		}else if (localName.equalsIgnoreCase("pop")) {
			insideList = true;
			
			this.ignoreOtherTitles = true;
			category = new Category();
			category.type = ArticleTag.TYPE_VIDEO;
			category.title = "Populiariausi";
			category.topNews = true;
			category.id = 10001;
		}
	}
}
