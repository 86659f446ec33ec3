// Stand-in for the news site's feeds (the real servers can't be reached here): a small HTTP server
// on 127.0.0.1 that keeps a small data set and builds every feed the app reads from it, answering
// each request from its path and parameters. The app reaches it for any host name through the
// JVM's http.proxyHost/http.proxyPort, so no URL in the app changes.
package lt.talrevio.feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class FeedServer {
	public static class Art {
		public String id, title, text, date, author, category;
		public int catId, comments, foto;

		Art(String id, int catId, String category, String title, int comments, int foto) {
			this.id = id;
			this.catId = catId;
			this.category = category;
			this.title = title;
			this.comments = comments;
			this.foto = foto;
			this.date = "2026-12-1" + (id.length() % 10) + " 10:" + (10 + comments);
			this.author = "Redakcija";
			this.text = title + ". Pirma pastraipa apie " + category.toLowerCase() + ".\n\nAntra pastraipa.";
		}
	}

	public static class Cat {
		public int id, parent;
		public String title;
		public List<Art> arts = new ArrayList<Art>();

		Cat(int id, int parent, String title) {
			this.id = id;
			this.parent = parent;
			this.title = title;
		}
	}

	public static class Show {
		public String station, date, time, title, type;

		Show(String station, String date, String time, String title, String type) {
			this.station = station;
			this.date = date;
			this.time = time;
			this.title = title;
			this.type = type;
		}
	}

	// the data set; tests may change it before the app asks
	public final Map<Integer, String> blocks = new LinkedHashMap<Integer, String>();
	public final List<Cat> cats = new ArrayList<Cat>();
	public final List<Art> popular = new ArrayList<Art>();
	public final List<Cat> paper = new ArrayList<Cat>();
	public final List<Cat> video = new ArrayList<Cat>();
	public final Map<String, String[]> stations = new LinkedHashMap<String, String[]>();
	public final List<Show> shows = new ArrayList<Show>();
	public final List<String[]> photos = new ArrayList<String[]>();
	public final Map<String, String> cities = new LinkedHashMap<String, String>();
	public final List<String> requests = new ArrayList<String>();
	public final List<String> failing = new ArrayList<String>();
	public final String[] days = new String[3];

	private HttpServer server;
	private static final String HOST = "http://www.dailynews.example";

	public FeedServer() {
		blocks.put(10, "Lietuvoje");
		blocks.put(20, "Pasaulyje");
		blocks.put(5, "Pramogos");
		int foto = 5001;
		String[][] names = { { "101", "10", "Politika" }, { "102", "10", "Ekonomika" }, { "201", "20", "Europa" }, { "202", "20", "Azija" },
				{ "23", "5", "Horoskopai" } };
		for (String[] n : names) {
			Cat c = new Cat(Integer.parseInt(n[0]), Integer.parseInt(n[1]), n[2]);
			for (int i = 1; i <= 3; i++) c.arts.add(new Art(n[0] + i, c.id, c.title, c.title + ": naujiena " + i, i - 1, foto++));
			cats.add(c);
		}
		for (int i = 1; i <= 3; i++) popular.add(new Art("90" + i, 9999, "Populiariausi", "Skaitomiausia naujiena " + i, 10 + i, foto++));
		String[][] pnames = { { "1", "Lietuva" }, { "2", "Kultūra" } };
		for (String[] n : pnames) {
			Cat c = new Cat(Integer.parseInt(n[0]), 0, n[1]);
			for (int i = 1; i <= 2; i++) c.arts.add(new Art("70" + n[0] + i, 2, n[1], n[1] + ": dienraščio straipsnis " + i, i, foto++));
			paper.add(c);
		}
		String[][] vnames = { { "1111", "1", "Žinių reportažai" }, { "2525", "2", "Pokalbių laida" }, { "3000", "2", "Sporto laida" } };
		for (String[] n : vnames) {
			Cat c = new Cat(Integer.parseInt(n[0]), Integer.parseInt(n[1]), n[2]);
			for (int i = 1; i <= 2; i++) c.arts.add(new Art("80" + n[0] + i, c.id, c.title, c.title + ": vaizdo įrašas " + i, i, foto++));
			video.add(c);
		}
		stations.put("1", new String[] { "LRT", "Lietuvos" });
		stations.put("2", new String[] { "TV3", "Komercinė" });
		stations.put("3", new String[] { "Euronews", "Užsienio" });
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		for (int d = 0; d < 3; d++) {
			days[d] = df.format(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, 1);
			for (String sid : new String[] { "1", "2" }) {
				shows.add(new Show(sid, days[d], "07:00", stations.get(sid)[0] + " rytas " + days[d], "Pramoginė"));
				shows.add(new Show(sid, days[d], "20:00", stations.get(sid)[0] + " žinios " + days[d], "Informacinė"));
			}
		}
		for (int i = 1; i <= 4; i++) photos.add(new String[] { "60" + i, "Nuotraukos aprašas " + i });
		cities.put("1", "Vilnius");
		cities.put("2", "Kaunas");
		cities.put("3", "Klaipėda");
		cities.put("11", "Ryga");
	}

	public int start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public Art article(String id) {
		for (List<Cat> list : List.of(cats, paper, video))
			for (Cat c : list)
				for (Art a : c.arts)
					if (a.id.equals(id)) return a;
		for (Art a : popular)
			if (a.id.equals(id)) return a;
		return null;
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = new LinkedHashMap<String, String>();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null)
				for (String kv : raw.split("&")) {
					String[] p = kv.split("=", 2);
					q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
				}
			synchronized (requests) {
				requests.add(path);
			}
			byte[] body = failing.contains(path) ? null : answer(path, q);
			String type = path.contains("show_foto") ? "image/png" : path.contains("m_search") ? "application/json" : "text/xml; charset=utf-8";
			ex.getResponseHeaders().set("Content-Type", type);
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(body);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private byte[] answer(String path, Map<String, String> q) {
		String file = path.substring(path.lastIndexOf('/') + 1);
		if (path.contains("show_foto")) return png(Integer.parseInt(q.get("id")));
		String s;
		switch (file) {
		case "settings.xml": s = settings(); break;
		case "top6.asp": s = top6(); break;
		case "news_str_by_skiltis.asp": s = list(q.get("id")); break;
		case "skiltis9999.xml": s = popular(); break;
		case "str.asp": s = article(q.get("id"), false); break;
		case "dienrastis.asp": s = paper(); break;
		case "dienrastis_str.asp": s = article(q.get("id"), true); break;
		case "video_list.asp": s = video(); break;
		case "m_search.asp": s = search(q.get("textas")); break;
		case "tv_stations.asp": s = stations(); break;
		case "tv_dabar.asp": s = tv(null, null, null); break;
		case "tv_period.asp": s = tv(q.get("id"), q.get("pr"), q.get("galas")); break;
		case "fotonews.xml": s = photos(); break;
		case "cache_orai_xml.asp": s = weather(q.get("miestas")); break;
		default: s = null;
		}
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	private static String x(String tag, Object value) {
		String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;");
		return "<" + tag + ">" + v + "</" + tag + ">";
	}

	private String settings() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><nustatymai>"
				+ x("str_url", HOST + "/_ixml/str.asp?id=#STR_ID#")
				+ x("news_photo_url", "http://img.news.example/show_foto/?id=#FOTO_ID#&s=#SIZE#&f=4")
				+ x("video_photo_url", "http://img.news.example/show_foto/?id=#FOTO_ID#&s=#SIZE#&f=5")
				+ x("daily_photo_url", "http://img.news.example/show_foto/?id=#FOTO_ID#&s=#SIZE#&f=3")
				+ x("lr_first_page_img_url", "http://img.news.example/show_foto/?id=#YYYYMMDD#&s=1&f=3")
				+ x("daily_articles", HOST + "/_ipad/dienrastis.asp")
				+ x("daily_article_by_id", HOST + "/_ipad/dienrastis_str.asp?id=#ID#")
				+ "</nustatymai>";
	}

	private static String str(Art a) {
		return "<str>" + x("str_id", a.id) + x("pavadinimas", a.title) + x("data", a.date) + x("kiek", a.comments)
				+ x("tekstas", a.text) + x("tema_pavadinimas", a.category) + x("foto_id", a.foto) + "</str>";
	}

	// Top6Handler reads top6 and the categories in kiti_str; NewsBlockListHandler reads the blocks.
	// The blocks come last, inside a tema of their own, so Top6Handler keeps their ids and titles
	// off the categories it has read.
	private String top6() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><naujienos><top6>");
		for (Cat c : cats) b.append(str(c.arts.get(0)));
		b.append("</top6><kiti_str>");
		for (Cat c : cats) {
			b.append("<tema>").append(x("id", c.id)).append(x("pavadinimas", c.title)).append(x("tema_skiltis_id", c.parent));
			for (Art a : c.arts) b.append(str(a));
			b.append("</tema>");
		}
		b.append("</kiti_str><tema><blokai>");
		for (Map.Entry<Integer, String> e : blocks.entrySet()) {
			b.append("<blokas>").append(x("id", e.getKey())).append(x("pavadinimas", e.getValue())).append("<straipsniai>");
			for (Cat c : cats)
				if (c.parent == e.getKey()) b.append(str(c.arts.get(0)));
			b.append("</straipsniai></blokas>");
		}
		return b.append("</blokai></tema></naujienos>").toString();
	}

	private String list(String id) {
		for (Cat c : cats)
			if (String.valueOf(c.id).equals(id)) {
				StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><straipsniai>");
				for (Art a : c.arts) b.append(str(a));
				return b.append("</straipsniai>").toString();
			}
		return null;
	}

	private String popular() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><straipsniai>");
		for (Art a : popular)
			b.append("<straipsnis>").append(x("str_id", a.id)).append(x("pavadinimas", a.title)).append(x("data", a.date))
					.append(x("istrauka", a.text)).append(x("komentaru_kiekis", a.comments))
					.append(x("foto", "http://img.dailynews.example/show_foto/?f=4&amp;id=" + a.foto + "&amp;s=5")).append("</straipsnis>");
		return b.append("</straipsniai>").toString();
	}

	private String article(String id, boolean daily) {
		Art a = article(id);
		if (a == null) return null;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><straipsnis>");
		b.append(x("str_id", a.id)).append(x(daily ? "title" : "pavadinimas", a.title)).append(x("data", a.date))
				.append(x("autorius", a.author)).append(x("kiek", a.comments)).append(x("tema", daily ? 2 : a.catId))
				.append(x(daily ? "textas_plain" : "full_text_plain", a.text));
		b.append(daily ? "<fotos>" : "<str_foto_all>");
		for (int i = 0; i < 2; i++)
			b.append(daily ? "<foto>" : "<foto_info>").append(x(daily ? "id_foto" : "foto_id", a.foto + i * 1000))
					.append(x(daily ? "foto_aprasas" : "aprasas", a.title + " nuotrauka " + (i + 1))).append(daily ? "</foto>" : "</foto_info>");
		b.append(daily ? "</fotos>" : "</str_foto_all>");
		return b.append("</straipsnis>").toString();
	}

	private String paper() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><dienrastis>");
		b.append(x("data", days[0])).append(x("metai", days[0].substring(0, 4))).append(x("menuo", days[0].substring(4, 6))).append(x("diena", days[0].substring(6)));
		for (Cat c : paper) {
			b.append("<skiltis>").append(x("pavadinimas", c.title));
			for (Art a : c.arts)
				b.append("<str>").append(x("str_id", a.id)).append(x("title", a.title)).append(x("kiek", a.comments))
						.append(x("istrauka", a.text)).append(x("id_foto", a.foto)).append("</str>");
			b.append("</skiltis>");
		}
		return b.append("</dienrastis>").toString();
	}

	private static String clip(Art a, int site) {
		return "<clip>" + x("id", a.id) + x("pavadinimas", a.title) + x("data", a.date) + x("tekstas", a.text)
				+ x("koment_kiek", a.comments) + x("site_id", site) + x("video_file", "http://video.news.example/" + a.id + ".mp4")
				+ x("foto_id", a.foto) + "</clip>";
	}

	// VideoBlockHandler stops reading category titles once it meets new or pop, so those come last.
	private String video() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><video><kiti>");
		for (Cat c : video) {
			b.append("<tema>").append(x("tema_id", c.id)).append(x("tema_pavadinimas", c.title));
			for (Art a : c.arts) b.append(clip(a, c.parent));
			b.append("</tema>");
		}
		b.append("</kiti><new>");
		for (Cat c : video) b.append(clip(c.arts.get(0), 1));
		b.append("</new><pop>");
		for (Cat c : video) b.append(clip(c.arts.get(1), 1));
		return b.append("</pop></video>").toString();
	}

	private String search(String text) {
		StringBuilder b = new StringBuilder("{\"rez\":{\"matches\":[");
		String t = text.toLowerCase();
		for (Cat c : cats)
			for (Art a : c.arts)
				if (a.title.toLowerCase().contains(t) || a.text.toLowerCase().contains(t)) {
					if (b.charAt(b.length() - 1) == '}') b.append(',');
					b.append("{\"main_id\":\"").append(a.id).append("\",\"title2\":\"").append(a.title).append("\",\"dat\":\"")
							.append(a.date).append("\",\"tema_id\":").append(a.catId).append(",\"w\":1,\"foto_id\":").append(a.foto).append('}');
				}
		return b.append("]}}").toString();
	}

	private String stations() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><stotys>");
		for (Map.Entry<String, String[]> e : stations.entrySet())
			b.append("<stotis>").append(x("id", e.getKey())).append(x("pavadinimas", e.getValue()[0])).append(x("tipas", e.getValue()[1]))
					.append("</stotis>");
		return b.append("</stotys>").toString();
	}

	// Without a station: what is on now, every station's shows of today; with one: its shows
	// between the two dates.
	private String tv(String station, String from, String to) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><tv>");
		for (String sid : stations.keySet()) {
			if (station != null && !station.equals(sid)) continue;
			StringBuilder s = new StringBuilder();
			for (Show sh : shows)
				if (sh.station.equals(sid) && (from == null ? sh.date.equals(days[0]) : sh.date.compareTo(from) >= 0 && sh.date.compareTo(to) <= 0))
					s.append("<laida>").append(x("laikas", sh.time)).append(x("pavadinimas", sh.title)).append(x("tipas", sh.type)).append("</laida>");
			if (s.length() > 0) b.append("<stotis>").append(x("id", sid)).append(s).append("</stotis>");
		}
		return b.append("</tv>").toString();
	}

	private String photos() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><fotonews>");
		String url = "http://img.news.example/show_foto/?id=";
		for (String[] p : photos)
			b.append("<foto>").append(x("aprasas", p[1])).append(x("mazas", url + p[0] + "&s=5&f=12"))
					.append(x("didelis", url + p[0] + "&s=3&f=12")).append("</foto>");
		return b.append("</fotonews>").toString();
	}

	private String weather(String cid) {
		String city = cities.get(cid);
		if (city == null) return null;
		int n = Integer.parseInt(cid);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><orai><miestas>");
		b.append(x("id", cid)).append(x("pavadinimas", city)).append("</miestas>");
		for (int d = 0; d < 3; d++)
			b.append("<prognoze>").append(x("diena", days[d])).append(x("temp_diena", n - d)).append(x("temp_naktis", n - d - 5))
					.append(x("ikona", d % 2 == 0 ? "debesuota" : "sniegas")).append(x("saule_teka", "08:4" + d)).append(x("saule_leidziasi", "15:5" + d))
					.append(x("menulis", "jaunatis")).append(x("vejo_greitis", 3 + d)).append(x("vejo_kryptis", "PV")).append(x("dregme", 80 + d))
					.append("</prognoze>");
		return b.append("</orai>").toString();
	}

	// A solid 160x120 PNG whose colour comes from the photo id.
	private static byte[] png(int id) {
		try {
			int w = 160, h = 120;
			byte[] raw = new byte[h * (1 + w * 3)];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					int o = y * (1 + w * 3) + 1 + x * 3;
					raw[o] = (byte) (id * 37);
					raw[o + 1] = (byte) (id * 91);
					raw[o + 2] = (byte) (id * 53);
				}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
