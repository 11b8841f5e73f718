/*
 * STAND-IN: the sample catalogue of the stand-in kiosk server (see StubServer), read from stubs/server/data/: app
 * settings, groups, issues, codes, and the folder of the complete issue. Issues without a folder get plain generated
 * pages. Every XML, JSON and zip answer about an issue is computed here from that data.
 */
package kioskstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

final class Catalog {

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern FILE_ATTR = Pattern.compile("\\s(?:filename|file2|image)=\"([^\"]+)\"");
	private static final Pattern PDF_PAGE = Pattern.compile("<page id=\"(\\d+)\"(?:(?!</page>).)*?filename=\"([^\"]+\\.pdf)\"", Pattern.DOTALL);
	private static final String[] TILES = {"top_left", "top_right", "bottom_left", "bottom_right"};

	final String base;
	final JsonObject app, codes;
	final List<JsonObject> groups = new ArrayList<>();
	final List<Issue> issues = new ArrayList<>();
	final long creationDate;

	static File dataDir() {
		String dir = System.getProperty("kioskstub.data");
		if (dir != null) return new File(dir);
		File f = new File("stubs/server/data");
		return f.isDirectory() ? f : new File("../stubs/server/data");
	}

	Catalog(File dir) throws IOException {
		String b = System.getenv("ZOO_LIB_9");
		base = b != null ? b : "https://www.kiosk-server.example";
		app = read(new File(dir, "app.json")).getAsJsonObject();
		codes = read(new File(dir, "codes.json")).getAsJsonObject();
		for (JsonElement g : read(new File(dir, "groups.json")).getAsJsonArray()) groups.add(g.getAsJsonObject());
		for (JsonElement i : read(new File(dir, "issues.json")).getAsJsonArray())
			issues.add(new Issue(i.getAsJsonObject(), new File(dir, "issues")));
		issues.sort(Comparator.comparingLong((Issue i) -> i.publish).reversed());
		creationDate = newest(dir);
	}

	private static long newest(File f) {
		long t = f.lastModified();
		File[] kids = f.listFiles();
		if (kids != null) for (File k : kids) t = Math.max(t, newest(k));
		return t;
	}

	static JsonElement read(File f) throws IOException {
		return JsonParser.parseString(new String(StubServer.readAll(f), StandardCharsets.UTF_8));
	}

	static long millis(String isoDate) {
		return LocalDate.parse(isoDate).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	static String crcHex(String s) {
		return Long.toHexString(crc(s.getBytes(StandardCharsets.UTF_8)));
	}

	static long crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	JsonObject group(String externalId) {
		for (JsonObject g : groups) if (g.get("external_id").getAsString().equals(externalId)) return g;
		return null;
	}

	/** An issue by numeric id or external id. */
	Issue issue(String id) {
		for (Issue i : issues) if (i.magId.equals(id) || i.extId.equals(id)) return i;
		return null;
	}

	List<Issue> issuesOf(String groupExtId) {
		List<Issue> list = new ArrayList<>();
		for (Issue i : issues) if (i.group.equals(groupExtId)) list.add(i);
		return list;
	}

	/** One issue: its catalogue entry, and its content computed from its folder (or generated pages). */
	final class Issue {
		final JsonObject data;
		final String magId, extId, group, title;
		final int ownerId;
		final long publish;
		final boolean forSale;
		final String inner;          // <mag>'s content: settings, pages, back, index
		final int pageCount;
		final JsonObject articles;   // null: no articles
		final JsonObject texts;      // page number -> html
		final File folder;
		private byte[] zip, thumbs, index;

		Issue(JsonObject d, File issuesDir) throws IOException {
			data = d;
			magId = d.get("magazine_id").getAsString();
			extId = d.get("magazine_external_id").getAsString();
			group = d.get("group").getAsString();
			title = d.get("magazine_title").getAsString();
			ownerId = d.get("owner_id").getAsInt();
			publish = millis(d.get("publish").getAsString());
			forSale = d.get("for_sale").getAsBoolean();
			folder = new File(issuesDir, extId);
			File content = new File(folder, "content.xml");
			if (content.isFile()) {
				inner = new String(StubServer.readAll(content), StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?-->\\s*", "");
				File a = new File(folder, "articles.json");
				articles = a.isFile() ? read(a).getAsJsonObject() : null;
				texts = read(new File(folder, "text.json")).getAsJsonObject();
			} else {
				int n = d.get("pages").getAsInt();
				StringBuilder sb = new StringBuilder("<settings><title><![CDATA[").append(title)
						.append("]]></title><pageWidth>595</pageWidth><pageHeight>842</pageHeight><animation>move</animation></settings>\n<pages>\n");
				texts = new JsonObject();
				for (int p = 1; p <= n; p++) {
					sb.append("<page id=\"").append(p).append("\" showTexts=\"1\" color=\"16777215\"><objects><object type=\"image\" id=\"")
							.append(p).append("\" x=\"0\" y=\"0\" width=\"595\" height=\"842\" scaleX=\"100\" scaleY=\"100\" alpha=\"100\" filename=\"page_").append(p)
							.append(".jpg\" file2=\"page_").append(p).append(".jpg\"/></objects></page>\n");
					texts.addProperty(String.valueOf(p), "<p>" + title + ", page " + p + ".</p>");
				}
				sb.append("</pages>\n<index zip=\"INDEX.zip\"><entry from=\"1\" to=\"").append(n)
						.append("\" image=\"idx1.jpg\"><section>").append(title).append("</section><headline><![CDATA[")
						.append(title).append("]]></headline><icons video=\"false\" gallery=\"false\"/></entry></index>\n");
				inner = sb.toString();
				articles = null;
			}
			pageCount = count("<page ");
		}

		int count(String s) {
			return inner.split(Pattern.quote(s), -1).length - 1;
		}

		JsonObject groupData() {
			return group(group);
		}

		int groupId() {
			return groupData().get("group_id").getAsInt();
		}

		String contentUrl(String file) {
			return base + "/content/" + ownerId + "/" + magId + "/" + file;
		}

		/** The content XML (MagazineContent and IndexListWrapper read it). */
		String xml() {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mag id=\"" + magId + "\" o=\"" + ownerId + "\" g=\"" + groupId()
					+ "\" npt=\"" + pageCount + "\" crc=\"" + crc(inner.getBytes(StandardCharsets.UTF_8)) + "\" thumbs=\"thumbs.zip\">\n"
					+ inner + "</mag>\n";
		}

		/** The search text XML (TextXmlMap): one <page number> per page. */
		String searchXml() {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<text mag=\"" + magId + "\">\n");
			for (Map.Entry<String, JsonElement> e : texts.entrySet())
				sb.append("<page number=\"").append(e.getKey()).append("\" id=\"").append(e.getKey()).append("\"><![CDATA[").append(e.getValue().getAsString()).append("]]></page>\n");
			return sb.append("</text>\n").toString();
		}

		/** Page number -> PDF file name, for the pages shown as PDF. */
		Map<Integer, String> pdfPages() {
			Map<Integer, String> m = new LinkedHashMap<>();
			Matcher matcher = PDF_PAGE.matcher(inner);
			while (matcher.find()) m.put(Integer.parseInt(matcher.group(1)), matcher.group(2));
			return m;
		}

		String fileItemId(int page) {
			return magId + "-" + page;
		}

		static String tileName(String pdf, String corner) {
			return pdf.replaceFirst("\\.pdf$", "") + "_" + corner + ".jpg";
		}

		JsonObject libraryItems() {
			JsonArray items = new JsonArray();
			for (Map.Entry<Integer, String> e : pdfPages().entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("file_item_id", fileItemId(e.getKey()));
				o.addProperty("file_name", e.getValue());
				o.addProperty("page", e.getKey());
				items.add(o);
			}
			JsonObject r = new JsonObject();
			r.add("items", items);
			return r;
		}

		/** The four tile URLs of a PDF page; null if the page is no PDF page. */
		JsonObject tiles(int page) {
			String pdf = pdfPages().get(page);
			if (pdf == null) return null;
			JsonObject o = new JsonObject();
			for (String corner : TILES) o.addProperty(corner, contentUrl(tileName(pdf, corner)));
			for (String corner : TILES) o.add(corner + "_transparent", null);
			return o;
		}

		/** Every file the issue names (content, tiles, index, thumbnails, article images). */
		Set<String> files() {
			Set<String> s = new LinkedHashSet<>();
			Matcher m = FILE_ATTR.matcher(inner);
			while (m.find()) s.add(m.group(1));
			for (String pdf : pdfPages().values()) for (String c : TILES) s.add(tileName(pdf, c));
			for (String img : articleImages()) s.add(img);
			return s;
		}

		/** File name -> width, height of the object that shows it (objects are drawn at the file's size). */
		Map<String, int[]> sizes() {
			Map<String, int[]> m = new LinkedHashMap<>();
			Matcher tag = Pattern.compile("<object [^>]*>").matcher(inner);
			while (tag.find()) {
				String t = tag.group();
				Matcher w = Pattern.compile(" width=\"(\\d+)").matcher(t), h = Pattern.compile(" height=\"(\\d+)").matcher(t);
				if (!w.find() || !h.find()) continue;
				Matcher f = FILE_ATTR.matcher(t);
				while (f.find()) m.putIfAbsent(f.group(1), new int[]{Integer.parseInt(w.group(1)), Integer.parseInt(h.group(1))});
			}
			return m;
		}

		List<String> indexImages() {
			List<String> l = new ArrayList<>();
			Matcher m = Pattern.compile("<entry [^>]*image=\"([^\"]+)\"").matcher(inner);
			while (m.find()) l.add(m.group(1));
			return l;
		}

		List<String> articleImages() {
			List<String> l = new ArrayList<>();
			if (articles != null) collectUrls(articles, l);
			return l;
		}

		private void collectUrls(JsonElement e, List<String> out) {
			if (e.isJsonObject()) {
				for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
					if ((kv.getKey().equals("url") || kv.getKey().equals("cover_image_url")) && kv.getValue().isJsonPrimitive()) {
						String u = kv.getValue().getAsString();
						if (!out.contains(u)) out.add(u);
					} else collectUrls(kv.getValue(), out);
				}
			} else if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) collectUrls(x, out);
		}

		/** A file of the issue: from its folder if there, else a placeholder; null if the issue names no such file. */
		byte[] file(String name) throws IOException {
			File f = new File(folder, name);
			if (f.isFile() && f.getCanonicalPath().startsWith(folder.getCanonicalPath())) return StubServer.readAll(f);
			boolean thumb = name.matches("page_\\d+\\.jpg") && Integer.parseInt(name.replaceAll("\\D", "")) <= pageCount;
			if (name.matches("index_\\d+\\.jpg")) {
				int w = Math.min(160, Integer.parseInt(name.replaceAll("\\D", "")));
				return Art.make(name, w, w * 3 / 4);
			}
			if (name.startsWith("COVER_")) return Art.make(extId + ".jpg", 119, 168);
			if (!thumb && !files().contains(name) && !indexImages().contains(name)) return null;
			int[] size = sizes().get(name);
			if (size != null) return Art.make(name, size[0], size[1]);
			if (thumb) return Art.make(name, 60, 84);
			if (name.contains("_top_") || name.contains("_bottom_")) return Art.make(name, 298, 421);
			return Art.make(name, name.startsWith("images/") ? 80 : 160, name.startsWith("images/") ? 60 : 120);
		}

		/** The whole issue as the app extracts it (magazine_<id>/). */
		synchronized byte[] zip() throws IOException {
			if (zip == null) {
				Map<String, byte[]> e = new LinkedHashMap<>();
				e.put("xml", xml().getBytes(StandardCharsets.UTF_8));
				e.put("COVER_" + magId + ".jpg", file("COVER_" + magId + ".jpg"));
				if (articles != null) {
					e.put("articles/articleList", GSON.toJson(articleItems()).getBytes(StandardCharsets.UTF_8));
					e.put("articles/articles_text", GSON.toJson(articleContents()).getBytes(StandardCharsets.UTF_8));
					for (String img : articleImages()) e.put("articles/" + img, file(img));
				}
				Map<Integer, String> pdfs = pdfPages();
				if (!pdfs.isEmpty()) {
					e.put("tiles/library_items", GSON.toJson(libraryItems()).getBytes(StandardCharsets.UTF_8));
					for (int page : pdfs.keySet()) e.put("tiles/" + fileItemId(page), GSON.toJson(tiles(page)).getBytes(StandardCharsets.UTF_8));
				}
				for (String f : files()) if (!f.startsWith("images/")) e.put(f, file(f));
				zip = Art.zip(e);
			}
			return zip;
		}

		synchronized byte[] thumbsZip() throws IOException {
			if (thumbs == null) {
				Map<String, byte[]> e = new LinkedHashMap<>();
				for (int p = 1; p <= pageCount; p++) e.put("page_" + p + ".jpg", Art.make("page_" + p + ".jpg", 60, 84));
				thumbs = Art.zip(e);
			}
			return thumbs;
		}

		synchronized byte[] indexZip() throws IOException {
			if (index == null) {
				Map<String, byte[]> e = new LinkedHashMap<>();
				for (String img : indexImages()) e.put(img, file(img));
				index = Art.zip(e);
			}
			return index;
		}

		/** ArticleSummaryList: the stored articles with absolute image URLs and the issue's counts. */
		JsonObject articleItems() {
			JsonObject r = new JsonObject();
			r.addProperty("external_id", extId);
			r.addProperty("title", title);
			r.addProperty("description", data.get("description").getAsString());
			r.addProperty("publish_timestamp", publish / 1000);
			r.addProperty("page_count", pageCount);
			JsonArray list = articles.getAsJsonArray("articles").deepCopy();
			r.addProperty("article_count", list.size());
			r.addProperty("articles_enabled", true);
			r.addProperty("rating", 0);
			r.addProperty("rating_count", 0);
			r.addProperty("video_count", count("type=\"video\""));
			r.addProperty("audio_count", count("type=\"audio\""));
			r.addProperty("gallery_count", count("gallery=\"1\""));
			r.addProperty("cover_image_url", base + "/covers/" + groupId() + "/" + magId + ".jpg");
			for (JsonElement a : list) {
				JsonObject art = a.getAsJsonObject();
				List<String> imgs = new ArrayList<>();
				collectUrls(art.get("items"), imgs);
				art.addProperty("image_count", imgs.size());
				art.addProperty("video_count", 0);
				absolutize(art);
			}
			r.add("articles", list);
			return r;
		}

		private void absolutize(JsonElement e) {
			if (e.isJsonObject()) {
				for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
					if ((kv.getKey().equals("url") || kv.getKey().equals("cover_image_url")) && kv.getValue().isJsonPrimitive())
						kv.setValue(new com.google.gson.JsonPrimitive(contentUrl(kv.getValue().getAsString())));
					else absolutize(kv.getValue());
				}
			} else if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) absolutize(x);
		}

		/** Article texts for the search: title (semantic 2), teaser (4), body (3), section names. */
		JsonArray articleContents() {
			JsonArray out = new JsonArray();
			for (JsonElement a : articles.getAsJsonArray("articles")) {
				JsonObject art = a.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("from_page", art.get("from_page").getAsInt());
				o.addProperty("to_page", art.get("to_page").getAsInt());
				o.addProperty("external_id", art.get("external_id").getAsString());
				StringBuilder body = new StringBuilder();
				for (JsonElement it : art.getAsJsonArray("items")) {
					JsonObject item = it.getAsJsonObject();
					if (!item.has("text")) continue;
					int sem = item.get("semantic_element").getAsInt();
					if (sem == 2) o.addProperty("title", strip(item.get("text").getAsString()));
					else if (sem == 4) o.addProperty("teaser", item.get("text").getAsString());
					else if (sem == 3) body.append(item.get("text").getAsString());
				}
				JsonArray sections = new JsonArray();
				for (JsonElement m : art.getAsJsonArray("metadata"))
					if (m.getAsJsonObject().get("metadata_name").getAsString().equals("section"))
						for (JsonElement v : m.getAsJsonObject().getAsJsonArray("values")) sections.add(v);
				o.add("section_names", sections);
				o.addProperty("content", body.toString());
				out.add(o);
			}
			return out;
		}
	}

	static String strip(String html) {
		return html.replaceAll("<[^>]+>", "").trim();
	}
}
