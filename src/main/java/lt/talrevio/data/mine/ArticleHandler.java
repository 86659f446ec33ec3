/*
 * Builds a single Article from one article XML document through SAX callbacks. startDocument
 * creates the shared text buffer, characters appends to it, and endElement copies the buffer into
 * the matching Article or Image field before clearing it, so each field sees only the text since
 * the previous closing tag. startElement opens the article and image lists and turns
 * readingArticle off at any related_news, related_daily or related_video element, so the guarded
 * fields keep the main article's values. After parsing, getArticle returns the article, or null if
 * no straipsnis element appeared.
 */
package lt.talrevio.data.mine;

import java.util.ArrayList;
import java.util.List;

import lt.talrevio.common.AppSettings;
import lt.talrevio.common.Utils;
import lt.talrevio.data.objects.Article;
import lt.talrevio.data.objects.Image;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ArticleHandler extends DefaultHandler {

	/**
	 * Null until the item tag opens; endElement also uses it as the marker that an item is being
	 * read.
	 */
	private Article currentItem;
	private Image currentImage;
	/**
	 * True from the opening of str_foto_all until it closes within the article.
	 */
	private boolean readingImages = false;
	private boolean readingArticle = false;
	private StringBuilder builder;
	private List<Image> images;
	private String itemTag = "straipsnis";
	private String imagesTag = "str_foto_all";
	private String imageTag = "foto_info";
	private AppSettings set = AppSettings.getSingletonObject();

 	public ArticleHandler() {

	}

	public Article getArticle() {
		return currentItem;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// A parser may deliver one element's text in several chunks, so chunks are appended rather
		// than assigned; builder is null until startDocument runs.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Text outside an item is dropped here too, so it does not reach the item's first field.
		if(currentItem == null) {
			//probably not reading item at the moment
			builder.setLength(0);
			return;
		}
		
		if(localName.equalsIgnoreCase("pavadinimas")) {
			if(readingArticle) {
			currentItem.title = builder.toString(); 
			}
		}else if(localName.equalsIgnoreCase("full_text_plain")) {
			
			String tmp = builder.toString();
			// Order matters: longer newline runs become [nl] first, leftover single newlines
			// become spaces, doubled markers collapse, then each marker becomes a blank line plus
			// tab. Example: "a\n\nb\nc" becomes "a[nl]b c" and then "\ta\n\n\tb c".
			tmp = tmp.replace("\n\n\n\n\n\n", "[nl]");
			tmp = tmp.replace("\n\n\n\n", "[nl]");
			tmp = tmp.replace("\n\n", "[nl]");
			tmp = tmp.replace("\n \n", "[nl]");
			tmp = tmp.replace("\n", " ");
			tmp = tmp.replace("[nl][nl]", "[nl]");
			tmp = tmp.replace("[nl][nl]", "[nl]");
			
			tmp = "\t" + tmp.replace("[nl]", "\n\n\t");
			
			
			currentItem.text = tmp;
		}else if(localName.equalsIgnoreCase("autorius") || localName.equalsIgnoreCase("auth_full")) {
			// The first author text longer than one character wins, from either tag name; the
			// second if is the body of the first, and <br> becomes a newline.
			if(readingArticle && currentItem.author == null)
			if(builder.toString().length()>1) {
				String tmp = builder.toString().replace("<br>","\n");
				currentItem.author = tmp;
			}
		}else if(localName.equalsIgnoreCase("data")) {
			if(readingArticle && currentItem.date == null)
			if(builder.toString().length()>1) {
				currentItem.date = builder.toString();
			}
		}else if(localName.equalsIgnoreCase("foto_big")) {
			if(readingArticle)
			currentItem.fotoURL = builder.toString();
		}else if(localName.equalsIgnoreCase("tema")) {
			if(readingArticle)
			currentItem.sectionID = Integer.parseInt(builder.toString().trim());
		}
		else if(localName.equalsIgnoreCase("str_id")) {
			if(readingArticle)
			currentItem.sid = builder.toString();
		}else if(localName.equalsIgnoreCase("kiek")) {
			if(readingArticle) {
				currentItem.commentCount = Utils.parseCount(builder.toString());
			}
		}else if(localName.equalsIgnoreCase(imageTag)) {
			if(readingImages && readingArticle) {
				// currentImage comes from the foto_info opening tag, so aprasas and foto_id only
				// fill an image between its open and close.
				images.add(currentImage);
			}
		}else if(localName.equalsIgnoreCase(imagesTag)) {
			if(readingImages && readingArticle) {
				readingImages = false;
				// The whole list is attached only when str_foto_all closes.
				currentItem.images = images;
			}
		}else if(localName.equalsIgnoreCase("aprasas")) {
			if(readingImages && readingArticle) {
				currentImage.info = builder.toString().trim();
			}
		}else if(localName.equalsIgnoreCase("foto_id")) {
			if(readingImages && readingArticle) {
				currentImage.id = builder.toString();

				String fotoURL = set.news_photo_url;
				// The foto_id text is substituted untrimmed into the settings template, then one
				// URL per #SIZE# value is derived.
				fotoURL = fotoURL.replace("#FOTO_ID#", builder.toString());
				
				currentImage.smallURL = fotoURL.replace("#SIZE#", "6");
				currentImage.mediumURL = fotoURL.replace("#SIZE#", "7");
				currentImage.largeURL = fotoURL.replace("#SIZE#", "3");
			}
		}else if(localName.equalsIgnoreCase(itemTag)) {
			// Not guarded by readingArticle, so the item closing marks it full even after a
			// related block.
			currentItem.full = true;
		}
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase(itemTag)) {
			currentItem = new Article();
			readingArticle = true;
		}else if(localName.equalsIgnoreCase("related_news") || localName.equalsIgnoreCase("related_daily") || localName.equalsIgnoreCase("related_video")){
			readingArticle = false;
		} else if(localName.equalsIgnoreCase(imagesTag)) {
			images = new ArrayList<Image>();
			readingImages = true;
		}else if(localName.equalsIgnoreCase(imageTag)) {
			if(readingImages) {
				currentImage = new Image();
			}
		}
	}
}
