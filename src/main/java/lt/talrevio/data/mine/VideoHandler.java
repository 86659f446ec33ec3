/*
 * Parses a video listing with SAX into catList, a list of categories holding clips, much as
 * VideoBlockHandler does. Unlike it, this handler has no date, site_id, new or pop handling and
 * sets no category type. Text gathers in one builder that each endElement reads and clears. A
 * category opens on top or tema_id and a clip opens on clip. A category is kept at a closing tema
 * outside a clip, or at a closing top, only if it holds clips. startDocument must run first to
 * create the builder.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.common.AppSettings;
import lt.talrevio.common.Utils;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Category;
import lt.talrevio.data.objects.Image;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VideoHandler extends DefaultHandler {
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
	boolean insideTop = false;
	boolean ignoreOtherTitles = false;

	private AppSettings set = AppSettings.getSingletonObject();

	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Text may arrive in several chunks per element, so it is appended.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		
		if (localName.equalsIgnoreCase(itemTag)) {
			category.articles.add(video);
			insideVideo = false;
		}else if (localName.equalsIgnoreCase("pavadinimas")) {
			video.title = builder.toString();
		}else if (localName.equalsIgnoreCase("tekstas")) {
			video.teaser = builder.toString().trim();
			// teaser and text get the same trimmed text.
			video.text = builder.toString().trim();
		} else if (localName.equalsIgnoreCase("koment_kiek")) {
			video.commentCount = Utils.parseCount(builder.toString());
		} else if (localName.equalsIgnoreCase("tema_pavadinimas") && !insideTop && !ignoreOtherTitles) {
			category.title = builder.toString();
		} else if (localName.equalsIgnoreCase("tema_id")) {
			// Compared trimmed. Either match turns ignoreOtherTitles on for the rest of the parse.
			String currentID = builder.toString().trim();
			
			// The fixed title wins in either closing order: it is set here after an earlier
			// tema_pavadinimas, or it blocks a later one.
			if(currentID.equalsIgnoreCase("1111")){
				ignoreOtherTitles = true;
				category.title = "Naujausi";
				category.id = 1111;
			}
			if(currentID.equalsIgnoreCase("2525")){
				ignoreOtherTitles = true;
				category.title = "Populiariausi";
				category.id = 2525;
			}
			// The id is always parsed here, so for 1111 or 2525 it equals the value set above;
			// non-numeric text makes parseInt throw NumberFormatException.
			category.id = Integer.parseInt(builder.toString().trim());
		}else if (localName.equalsIgnoreCase("id")) {
			video.sid = builder.toString().trim();
		} else if (localName.equalsIgnoreCase("video_file")) {
			video.videoSrc = builder.toString().trim();
		} else if (localName.equalsIgnoreCase("foto_id")) {
			// An icon is built only when the untrimmed text is longer than two characters; small
			// and medium share one size.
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
			// A category is added only if it collected at least one clip.
			if(category.articles.size() > 0) catList.add(category);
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
			// This title stays because insideTop blocks tema_pavadinimas until kiti or tema_id
			// opens.
			category.title = "TOP4";
		}else if (localName.equalsIgnoreCase(kitiTag)) {
			insideTop = false;
			insideVideo = false;
		}else if (localName.equalsIgnoreCase("tema_id")) {
			insideTop = false;
			insideVideo = false;
			
			// The new category gets its id, and possibly a fixed title, when tema_id closes.
			category = new Category();
		}
	}
}
