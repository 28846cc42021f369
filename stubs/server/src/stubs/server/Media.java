/*
 * Stand-in for the app's servers: images (solid PNGs), attachments (small PDFs), map tiles and
 * the web pages the app opens (terms, guide, timetables, floor maps, questionnaire, login ...) and
 * those pages saved as zipped web sites. Not part of the app.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Generated binaries and HTML. */
final class Media {

	private final Store mStore;
	private final TransitApi mTransit;

	Media(Store store, TransitApi transit) {
		mStore = store;
		mTransit = transit;
	}

	void register(StubServer s) {
		s.route("/img/", this::image);
		s.route("/tile/", this::tile);
		s.route("/page/", this::page);
		s.route("/page/question/answer", this::questionAnswer);
		s.route("/page/login/submit", this::loginSubmit);
		s.route("/archive/", this::archive);
	}

	// ---- images ----------------------------------------------------------------------------

	/**
	 * /img/&lt;kind&gt;?hash=..[&size=WxH]: a solid PNG (64x64 by default) coloured from the hash.
	 * A hash stored as a PDF attachment (contents_img with _contents_type application/pdf)
	 * gives that PDF. /img/stamp_top/&lt;file&gt;.png gives a 640x160 banner.
	 */
	private void image(StubServer.Req r) throws IOException {
		if (r.path.startsWith("/img/stamp_top/")) {
			r.bytes("image/png", png(640, 160, color(r.path)));
			return;
		}
		String hash = r.get("hash", "");
		if (hash.isEmpty()) {
			r.error(404, "hash missing");
			return;
		}
		if (isPdf(hash)) {
			r.bytes("application/pdf", pdf("Attachment " + hash));
			return;
		}
		int w = 64;
		int h = 64;
		String size = r.get("size", "");
		if (size.matches("\\d+x\\d+")) {
			String[] p = size.split("x");
			w = Math.min(2048, Math.max(1, Integer.parseInt(p[0])));
			h = Math.min(2048, Math.max(1, Integer.parseInt(p[1])));
		}
		r.bytes("image/png", png(w, h, color(hash)));
	}

	private boolean isPdf(String hash) {
		for (String file : new String[] {"specials", "stamps"}) {
			for (JsonElement e : mStore.array(file)) {
				JsonObject o = e.getAsJsonObject();
				if (hash.equals(Store.text(o.get("contents_img"), Store.JA)) && o.has("_contents_type")
						&& "application/pdf".equals(o.get("_contents_type").getAsString())) {
					return true;
				}
			}
		}
		return false;
	}

	/** /tile/&lt;lang&gt;/z/x/y.png: a pale tile, chequered by x+y. */
	private void tile(StubServer.Req r) throws IOException {
		String[] p = r.path.replace(".png", "").split("/");
		int size = mStore.object("appconfig").get("original_tile_size").getAsInt();
		int x = p.length >= 6 ? parse(p[4]) : 0;
		int y = p.length >= 6 ? parse(p[5]) : 0;
		int shade = (x + y) % 2 == 0 ? 0xF2F0E6 : 0xE8E6DA;
		r.bytes("image/png", png(size, size, shade));
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** RGB from a string, kept away from black. */
	static int color(String s) {
		int h = s.hashCode();
		int r = 0x40 + ((h >> 16) & 0xFF) * 0xBF / 0xFF;
		int g = 0x40 + ((h >> 8) & 0xFF) * 0xBF / 0xFF;
		int b = 0x40 + (h & 0xFF) * 0xBF / 0xFF;
		return (r << 16) | (g << 8) | b;
	}

	/** A w x h PNG filled with one RGB colour. */
	static byte[] png(int w, int h, int rgb) {
		byte[] row = new byte[1 + w * 3];
		for (int i = 0; i < w; i++) {
			row[1 + i * 3] = (byte) (rgb >> 16);
			row[2 + i * 3] = (byte) (rgb >> 8);
			row[3 + i * 3] = (byte) rgb;
		}
		Deflater def = new Deflater();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int y = 0; y < h; y++) {
			def.setInput(row);
			while (!def.needsInput()) {
				z.write(buf, 0, def.deflate(buf));
			}
		}
		def.finish();
		while (!def.finished()) {
			z.write(buf, 0, def.deflate(buf));
		}
		def.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, w);
		int32(ihdr, h);
		ihdr.writeBytes(new byte[] {8, 2, 0, 0, 0});
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	/** A one-page PDF showing one line of ASCII text. */
	static byte[] pdf(String text) {
		String safe = text.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String stream = "BT /F1 18 Tf 72 760 Td (" + safe + ") Tj 0 -28 Td (stand-in document) Tj ET";
		String[] objs = {
			"<< /Type /Catalog /Pages 2 0 R >>",
			"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
			"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
			"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
		};
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			sb.append(String.format("%010d 00000 n \n", off));
		}
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	// ---- pages -----------------------------------------------------------------------------

	private static String h(String s) {
		return TransitApi.x(s);
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + h(title) + "</title></head>\n<body>\n<h1>" + h(title) + "</h1>\n" + body + "\n</body></html>\n";
	}

	/**
	 * /archive/&lt;name&gt;.zip: the page of data/pages.json with that name saved as a web site,
	 * index.html in Japanese and English (en/index.html) and its title image (img/title.png).
	 */
	private void archive(StubServer.Req r) throws IOException {
		String name = r.path.substring("/archive/".length()).replaceAll("\\.zip$", "");
		JsonObject pages = mStore.object("pages");
		if (!pages.has(name)) {
			r.error(404, "no archive " + name);
			return;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(buf)) {
			String[][] files = {{"index.html", Store.JA}, {"en/index.html", Store.EN}};
			for (String[] f : files) {
				String title = Store.text(pages.get(name), f[1]);
				zip.putNextEntry(new java.util.zip.ZipEntry(f[0]));
				zip.write(html(title, "<img src=\"" + (f[0].contains("/") ? "../" : "") + "img/title.png\">").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			zip.putNextEntry(new java.util.zip.ZipEntry("img/title.png"));
			zip.write(png(320, 80, color(name)));
			zip.closeEntry();
		}
		r.bytes("application/zip", buf.toByteArray());
	}

	/**
	 * /page/&lt;name&gt;: a short page titled from data/pages.json, naming the request. Timetable,
	 * floor, barrier-free, share, treasure, questionnaire and login pages add their content.
	 * A POST to a page (the login page's photo upload) is stored as a write.
	 */
	private void page(StubServer.Req r) throws IOException {
		String name = r.path.substring("/page/".length());
		JsonObject pages = mStore.object("pages");
		if (!pages.has(name)) {
			r.error(404, "no page " + name);
			return;
		}
		if ("POST".equals(r.method)) {
			Store.record(r);
		}
		String lang = r.get("lang", r.get("language_id", r.get("LANG", Store.JA)));
		String title = Store.text(pages.get(name), lang);
		StringBuilder body = new StringBuilder();
		if (r.get("name") != null && (name.contains("timetable"))) {
			body.append(timetable(r.get("name"), r.get("keito"), lang));
		} else if ("floor".equals(name) || "timetable_floor".equals(name)) {
			body.append("<p>").append(h(r.get("name", ""))).append(' ').append(h(r.get("floor", ""))).append("</p>");
		} else if ("barrierfree".equals(name)) {
			body.append(itemLine("landmarks", r.get("item_id"), lang));
		} else if ("share".equals(name)) {
			body.append(itemLine("specials", r.get("item_id"), lang));
		} else if (name.startsWith("treasure/")) {
			Set<String> found = ContentApi.foundTreasures(r.get("uuid"));
			int all = mStore.object("treasures").getAsJsonArray("items").size();
			body.append("<p id=\"found\">").append(found.size()).append(" / ").append(all).append("</p>");
		} else if (name.startsWith("question")) {
			body.append(questionForm(name.endsWith("_wifi") ? "question_wifi" : "question", r, lang));
		} else if ("login".equals(name)) {
			body.append("<form method=\"post\" action=\"").append(StubServer.BASE).append("/page/login/submit\">")
					.append("<input type=\"hidden\" name=\"uuid\" value=\"").append(h(r.get("uuid", ""))).append("\">")
					.append("<input name=\"user\"><input name=\"password\" type=\"password\"><button type=\"submit\">OK</button></form>");
		}
		body.append("<dl id=\"request\">");
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			body.append("<dt>").append(h(e.getKey())).append("</dt><dd>").append(h(e.getValue())).append("</dd>");
		}
		body.append("</dl>");
		r.html(html(title, body.toString()));
	}

	private String itemLine(String file, String id, String lang) {
		for (JsonElement e : mStore.array(file)) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("item_id").getAsString().equals(id)) {
				String address = o.has("address") ? "<p>" + h(Store.text(o.get("address"), lang)) + "</p>" : "";
				return "<p>" + h(Store.text(o.get("item_name"), lang)) + "</p>" + address;
			}
		}
		return "<p>" + h(String.valueOf(id)) + "</p>";
	}

	/** Today's departures of a station; keito "line(direction)" keeps one line and direction. */
	private String timetable(String station, String keito, String lang) {
		Transit net = mTransit.mNet;
		Transit.Station s = net.byName(station);
		StringBuilder sb = new StringBuilder("<h2>").append(h(s == null ? station : Store.text(s.json.get("name"), lang))).append("</h2>");
		if (s == null) {
			return sb.append("<p>-</p>").toString();
		}
		sb.append("<table id=\"timetable\">");
		List<Transit.Departure> deps = net.departures(s);
		for (Transit.Departure d : deps) {
			// the app sends the route's ROSENNAME(DIRECTIONNAME), the bound name of the direction
			String k = d.dir.line.ja + "(" + net.bound(d.dir, Store.JA) + ")";
			if (keito != null && !keito.isEmpty() && !keito.equals(k)) continue;
			int t = d.dep();
			sb.append("<tr><td>").append(String.format("%d:%02d", t / 60, t % 60)).append("</td><td>")
					.append(h(Store.text(d.dir.line.json.get("name"), lang))).append("</td><td>")
					.append(h(net.bound(d.dir, lang))).append("</td><td>").append(h(net.platform(d.dir, lang))).append("</td></tr>");
		}
		return sb.append("</table>").toString();
	}

	private String questionForm(String kind, StubServer.Req r, String lang) {
		JsonObject q = mStore.object("web").getAsJsonObject(kind);
		String uuid = r.get("uuid", r.get("user_id", ""));
		StringBuilder sb = new StringBuilder("<form method=\"post\" action=\"").append(StubServer.BASE).append("/page/question/answer\">")
				.append("<input type=\"hidden\" name=\"kind\" value=\"").append(kind).append("\">")
				.append("<input type=\"hidden\" name=\"uuid\" value=\"").append(h(uuid)).append("\">");
		for (JsonElement e : q.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			sb.append("<p>").append(h(Store.text(item.get("title"), lang))).append("<br><input name=\"").append(h(item.get("id").getAsString())).append("\"></p>");
		}
		return sb.append("<button type=\"submit\">OK</button></form>").toString();
	}

	/** Stores the answers; the page then closes the app's web view. */
	private void questionAnswer(StubServer.Req r) throws IOException {
		Store.record(r);
		r.html(html("OK", "<script>location.href='jstyle://WebViewClose';</script><a href=\"jstyle://WebViewClose\">OK</a>"));
	}

	/** Stores the login (uuid); the session check then answers true. */
	private void loginSubmit(StubServer.Req r) throws IOException {
		if (r.get("uuid", "").isEmpty()) {
			r.error(400, "uuid missing");
			return;
		}
		Store.record(r);
		r.html(html("OK", "<script>location.href='jstyle://WebViewClose';</script><a href=\"jstyle://WebViewClose\">OK</a>"));
	}
}
