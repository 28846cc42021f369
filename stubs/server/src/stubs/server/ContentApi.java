/*
 * Stand-in for the app's servers: the JSON content APIs (landmarks, shops, events, specials,
 * disaster info, top images, notices, news, mail, weather, codes, config, phone numbers, Wi-Fi,
 * stamps, treasures, questionnaire/login checks) and the writes (push, GPS log, stamp, treasure).
 * Not part of the app.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Answers computed from the data files and the request parameters. */
final class ContentApi {

	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	private static final DateTimeFormatter YMD_PLAIN = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter ISO_Z = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

	private final Store mStore;

	ContentApi(Store store) {
		mStore = store;
	}

	void register(StubServer s) {
		s.route("/api/landmark", r -> list(r, "landmarks", "LandmarkItemDataJSONResult"));
		s.route("/api/shop", r -> list(r, "shops", "ShopItemDataJSONResult"));
		s.route("/api/info", r -> list(r, "info", "InfoItemDataJSONResult"));
		s.route("/api/topimage", this::topImage);
		s.route("/api/event", this::event);
		s.route("/api/special", r -> grouped(r, "specials", "SpecialContentsItemDataJSONResult"));
		s.route("/api/stamp/list", r -> grouped(r, "stamps", "StampItemDataJSONResult"));
		s.route("/api/disaster", this::disaster);
		s.route("/api/news", r -> news(r, "news"));
		s.route("/api/flyer", r -> news(r, "flyer"));
		s.route("/api/news_flyer", r -> news(r, null));
		s.route("/api/news/category", r -> r.json(Store.localize(mStore.data("news_categories"), r.lang())));
		s.route("/api/news/tab", r -> r.json(Store.localize(mStore.data("news_tabs"), r.lang())));
		s.route("/api/mail", this::mail);
		s.route("/api/mail/list", this::mailList);
		s.route("/api/menu_banner", r -> r.json(Store.localize(mStore.data("menu_banners"), r.lang())));
		s.route("/api/link_special", r -> r.json(mStore.data("link_special")));
		s.route("/api/code/", this::code);
		s.route("/api/appconfig", r -> r.json(mStore.data("appconfig")));
		s.route("/api/phone", this::phone);
		s.route("/api/phone64", this::phone64);
		s.route("/api/wifi/spots", this::wifi);
		s.route("/api/weather/week", r -> weather(r, false));
		s.route("/api/weather/hour", r -> weather(r, true));
		s.route("/api/weather/text/", this::weatherText);
		s.route("/api/stamp/access", r -> write(r, "{\"result\":true}"));
		s.route("/api/stamp/preregist", this::stampPreRegist);
		s.route("/api/stamp/appregist", this::stampAppRegist);
		s.route("/api/treasure/list", this::treasureList);
		s.route("/api/treasure/set", r -> write(r, "{\"result\":true}"));
		s.route("/api/treasure/clear", r -> write(r, "{\"result\":true}"));
		s.route("/api/treasure/top_message", this::treasureTopMessage);
		s.route("/api/question/check", r -> questionCheck(r, "question"));
		s.route("/api/question/check_wifi", r -> questionCheck(r, "question_wifi"));
		s.route("/api/login/session", this::loginSession);
		s.route("/api/push", this::push);
		s.route("/api/gpslog", r -> write(r, "{\"result\":true}"));
	}

	// ---- lists -----------------------------------------------------------------------------

	static List<JsonObject> items(JsonElement array) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : array.getAsJsonArray()) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	static List<String> csv(String s) {
		List<String> out = new ArrayList<>();
		if (s != null) {
			for (String x : s.split(",")) {
				if (!x.trim().isEmpty()) {
					out.add(x.trim());
				}
			}
		}
		return out;
	}

	/** True when the item's field (a string or an array of strings) holds one of the values. */
	static boolean hasAny(JsonObject item, String field, List<String> values) {
		JsonElement f = item.get(field);
		if (f == null || f.isJsonNull()) {
			return false;
		}
		Set<String> have = new HashSet<>();
		if (f.isJsonArray()) {
			for (JsonElement x : f.getAsJsonArray()) {
				have.add(x.getAsString());
			}
		} else {
			have.addAll(csv(f.getAsString()));
		}
		for (String v : values) {
			if (have.contains(v)) {
				return true;
			}
		}
		return false;
	}

	static boolean matches(JsonObject item, String keyword, String... fields) {
		String kw = keyword.toLowerCase();
		for (String f : fields) {
			if (Store.allText(item.get(f)).toLowerCase().contains(kw)) {
				return true;
			}
		}
		return false;
	}

	/** The common filters: item_id, area_id, category_id, keyword. */
	static List<JsonObject> filter(List<JsonObject> list, StubServer.Req r) {
		List<JsonObject> out = new ArrayList<>();
		List<String> ids = csv(r.get("item_id"));
		List<String> areas = csv(r.get("area_id"));
		List<String> cats = csv(r.get("category_id"));
		String kw = r.get("keyword", "");
		for (JsonObject item : list) {
			if (!ids.isEmpty() && !ids.contains(item.get("item_id").getAsString())) continue;
			if (!areas.isEmpty() && !hasAny(item, "area_id", areas)) continue;
			if (!cats.isEmpty() && !hasAny(item, "category_id", cats)) continue;
			if (!kw.isEmpty() && !matches(item, kw, "item_name", "yomi", "explanation", "address")) continue;
			out.add(item);
		}
		return out;
	}

	/** sort=JPSort by reading, sort=lat,lon by distance, otherwise newest upd_date first. */
	static void sort(List<JsonObject> list, String sort) {
		if ("JPSort".equalsIgnoreCase(sort)) {
			list.sort(Comparator.comparing((JsonObject o) -> Store.text(o.get("yomi"), Store.JA)));
		} else if (sort != null && sort.contains(",")) {
			double[] p = latLon(sort);
			if (p != null) {
				list.sort(Comparator.comparingDouble((JsonObject o) -> {
					double[] q = latLon(Store.text(o.get("spot_position"), Store.JA));
					return q == null ? Double.MAX_VALUE : Transit.meters(p[0], p[1], q[0], q[1]);
				}));
			}
		} else {
			list.sort(Comparator.comparing((JsonObject o) -> Store.text(o.get("upd_date"), Store.JA)).reversed());
		}
	}

	static double[] latLon(String s) {
		String[] a = s == null ? new String[0] : s.split(",");
		if (a.length < 2) {
			return null;
		}
		try {
			return new double[] {Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim())};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static JsonArray out(List<JsonObject> list, StubServer.Req r) {
		int limit = r.getInt("Limit", 0);
		JsonArray arr = new JsonArray();
		for (JsonObject o : list) {
			if (limit > 0 && arr.size() >= limit) {
				break;
			}
			arr.add(Store.localize(o, r.lang()));
		}
		return arr;
	}

	static JsonObject wrap(String root, JsonArray arr) {
		JsonObject o = new JsonObject();
		o.add(root, arr);
		return o;
	}

	private void list(StubServer.Req r, String file, String root) throws IOException {
		List<JsonObject> list = filter(items(mStore.data(file)), r);
		sort(list, r.get("sort"));
		r.json(wrap(root, out(list, r)));
	}

	private void topImage(StubServer.Req r) throws IOException {
		List<JsonObject> list = items(mStore.data("topimages"));
		sort(list, null);
		r.json(wrap("AppImgItemDataJSONResult", out(list, r)));
	}

	/**
	 * Events repeat every year: _start/_end are "MM/dd". The occurrence that overlaps From..To
	 * (yyyyMMdd), or without them the next one not yet over, gives date_start/date_end.
	 */
	private void event(StubServer.Req r) throws IOException {
		LocalDate from = ymd(r.get("From"));
		LocalDate to = ymd(r.get("To"));
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject e : filter(items(mStore.data("events")), r)) {
			LocalDate[] occ = occurrence(e, from, to);
			if (occ != null) {
				JsonObject copy = e.deepCopy();
				copy.addProperty("date_start", YMD.format(occ[0]));
				copy.addProperty("date_end", YMD.format(occ[1]));
				list.add(copy);
			}
		}
		if ("JPSort".equalsIgnoreCase(r.get("sort"))) {
			sort(list, "JPSort");
		} else {
			list.sort(Comparator.comparing((JsonObject o) -> o.get("date_start").getAsString()));
		}
		r.json(wrap("EventItemDataJSONResult", out(list, r)));
	}

	private static LocalDate ymd(String s) {
		try {
			return s == null || s.isEmpty() ? null : LocalDate.parse(s, YMD_PLAIN);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static LocalDate[] occurrence(JsonObject e, LocalDate from, LocalDate to) {
		String[] s = e.get("_start").getAsString().split("/");
		String[] t = e.get("_end").getAsString().split("/");
		LocalDate today = LocalDate.now();
		int base = from != null ? from.getYear() : to != null ? to.getYear() : today.getYear();
		for (int y = base - 1; y <= base + 1; y++) {
			LocalDate start = LocalDate.of(y, Integer.parseInt(s[0]), Integer.parseInt(s[1]));
			LocalDate end = LocalDate.of(y, Integer.parseInt(t[0]), Integer.parseInt(t[1]));
			if (end.isBefore(start)) {
				end = end.plusYears(1);
			}
			boolean hit = from == null && to == null
					? !end.isBefore(today)
					: (to == null || !start.isAfter(to)) && (from == null || !end.isBefore(from));
			if (hit) {
				return new LocalDate[] {start, end};
			}
		}
		return null;
	}

	/**
	 * Specials and stamps: scon_type=HEDER gives the group headers, scon_group_id the contents
	 * of one group, item_id any entry; with none of them every content entry. A stamp group's
	 * explanation is its settings as JSON (MESSAGE, SETTING-STAMP-NUM, ENQUETES).
	 */
	private void grouped(StubServer.Req r, String file, String root) throws IOException {
		boolean header = "HEDER".equals(r.get("scon_type"));
		String group = r.get("scon_group_id", null);
		List<String> ids = csv(r.get("item_id"));
		String kw = r.get("keyword", "");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : items(mStore.data(file))) {
			boolean isHeader = o.has("_header") && o.get("_header").getAsBoolean();
			if (header && !isHeader) continue;
			if (group != null && (isHeader || !group.equals(o.get("_group").getAsString()))) continue;
			if (!ids.isEmpty() && !ids.contains(o.get("item_id").getAsString())) continue;
			if (!header && group == null && ids.isEmpty() && isHeader) continue;
			if (!kw.isEmpty() && !matches(o, kw, "item_name", "explanation")) continue;
			JsonObject copy = o.deepCopy();
			if (o.has("_setting_stamp_num")) {
				copy.addProperty("explanation", stampSettings(o, r.lang()).toString());
			}
			list.add(copy);
		}
		r.json(wrap(root, out(list, r)));
	}

	private static JsonObject stampSettings(JsonObject group, String lang) {
		JsonObject set = new JsonObject();
		set.addProperty("MESSAGE", Store.text(group.get("_message"), lang));
		set.addProperty("SETTING-STAMP-NUM", group.get("_setting_stamp_num").getAsInt());
		set.add("ENQUETES", Store.localize(group.get("_enquetes"), lang));
		return set;
	}

	private void disaster(StubServer.Req r) throws IOException {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : filter(items(mStore.data("disasters")), r)) {
			if (r.get("level") != null && !r.get("level").equals(o.get("level").getAsString())) continue;
			list.add(o);
		}
		sort(list, null);
		r.json(wrap("DisasterInfoItemDataJSONResult", out(list, r)));
	}

	/** type null: news and flyers together. Top-level array, newest reg_date first. */
	private void news(StubServer.Req r, String type) throws IOException {
		List<String> ids = csv(r.get("item_id"));
		List<String> cats = csv(r.get("category"));
		String kw = r.get("keyword", "");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : items(mStore.data("news"))) {
			if (type != null && !type.equals(o.get("type").getAsString())) continue;
			if (!ids.isEmpty() && !ids.contains(o.get("item_id").getAsString())) continue;
			if (!cats.isEmpty() && !hasAny(o, "category", cats)) continue;
			if (!kw.isEmpty() && !matches(o, kw, "item_name", "explanation", "contributor")) continue;
			list.add(o);
		}
		list.sort(Comparator.comparing((JsonObject o) -> o.get("reg_date").getAsString()).reversed());
		r.json(out(list, r));
	}

	private void mail(StubServer.Req r) throws IOException {
		for (JsonObject o : items(mStore.data("mails"))) {
			if (o.get("id").getAsString().equals(r.get("item_id"))) {
				r.json(Store.localize(o, r.lang()));
				return;
			}
		}
		r.error(404, "no mail " + r.get("item_id"));
	}

	private void mailList(StubServer.Req r) throws IOException {
		List<JsonObject> list = items(mStore.data("mails"));
		list.sort(Comparator.comparing((JsonObject o) -> o.get("received").getAsString()).reversed());
		r.json(out(list, r));
	}

	/** /api/code/&lt;lang&gt;/code.json */
	private void code(StubServer.Req r) throws IOException {
		String[] parts = r.path.substring("/api/code/".length()).split("/");
		if (parts.length != 2 || !"code.json".equals(parts[1])) {
			r.error(404, "no such code file");
			return;
		}
		r.json(Store.localize(mStore.data("codes"), parts[0]));
	}

	// ---- phone / Wi-Fi ---------------------------------------------------------------------

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	private void phone(StubServer.Req r) throws IOException {
		String number = digits(r.get("phone_number"));
		JsonArray values = new JsonArray();
		for (JsonObject o : items(mStore.data("phones"))) {
			if (!number.isEmpty() && digits(o.get("_number").getAsString()).equals(number)) {
				values.add(Store.localize(o, r.lang()));
			}
		}
		JsonObject res = new JsonObject();
		res.addProperty("status", values.size() > 0);
		res.addProperty("phone_number", r.get("phone_number", ""));
		res.add("values", values);
		r.json(res);
	}

	/** {"&lt;all but the last 4 digits&gt;":[last 4 digits as int,...]} over the stored numbers. */
	private void phone64(StubServer.Req r) throws IOException {
		JsonObject res = new JsonObject();
		for (JsonObject o : items(mStore.data("phones"))) {
			String d = digits(o.get("_number").getAsString());
			String prefix = d.substring(0, d.length() - 4);
			if (!res.has(prefix)) {
				res.add(prefix, new JsonArray());
			}
			res.getAsJsonArray(prefix).add(Integer.parseInt(d.substring(d.length() - 4)));
		}
		r.json(res);
	}

	private void wifi(StubServer.Req r) throws IOException {
		JsonArray arr = new JsonArray();
		for (JsonObject o : items(mStore.data("wifi"))) {
			if (o.has("_appid") && !o.get("_appid").getAsString().equals(r.get("appid"))) continue;
			arr.add(Store.localize(o, r.lang()));
		}
		r.json(arr);
	}

	// ---- weather ---------------------------------------------------------------------------

	private JsonObject weatherPlace(String name) {
		for (JsonObject o : items(mStore.object("weather").get("places"))) {
			String n = o.get("name").getAsString();
			if (n.equals(name) || (n + "駅").equals(name) || o.get("code").getAsString().equals(name)) {
				return o;
			}
		}
		return null;
	}

	/** Day's weather code from the stored pattern; in December to February "winter" turns rain into snow. */
	private int dayCode(JsonObject place, LocalDate day) {
		JsonObject weather = mStore.object("weather");
		JsonArray pattern = weather.getAsJsonArray("pattern");
		int i = (day.getDayOfYear() + place.get("offset").getAsInt()) % pattern.size();
		int code = pattern.get(i).getAsInt();
		int m = day.getMonthValue();
		JsonObject winter = weather.getAsJsonObject("winter");
		if ((m == 12 || m <= 2) && winter.has(String.valueOf(code))) {
			code = winter.get(String.valueOf(code)).getAsInt();
		}
		return code;
	}

	private int[] highLow(JsonObject place, LocalDate day) {
		int m = day.getMonthValue() - 1;
		int shift = (day.getDayOfYear() * 7) % 5 - 2;
		return new int[] {place.getAsJsonArray("high").get(m).getAsInt() + shift, place.getAsJsonArray("low").get(m).getAsInt() + shift};
	}

	/** Lowest at 5:00, highest at 14:00. */
	private int temperature(JsonObject place, LocalDateTime t) {
		LocalDate day = t.toLocalDate();
		int h = t.getHour();
		int[] hl = highLow(place, h < 5 ? day.minusDays(1) : day);
		double f = h >= 5 && h <= 14 ? (1 - Math.cos(Math.PI * (h - 5) / 9.0)) / 2 : (1 + Math.cos(Math.PI * (((h + 24 - 14) % 24) / 15.0))) / 2;
		return (int) Math.round(hl[1] + (hl[0] - hl[1]) * f);
	}

	private JsonObject codeInfo(int code) {
		return mStore.object("weather").getAsJsonObject("codes").getAsJsonObject(String.valueOf(code));
	}

	/** Week: 7 days from today. Hour: 24 hours from the current one. */
	private void weather(StubServer.Req r, boolean hourly) throws IOException {
		JsonObject place = weatherPlace(r.get("strEki"));
		JsonArray results = new JsonArray();
		if (place != null) {
			LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
			for (int i = 0; i < (hourly ? 24 : 7); i++) {
				LocalDateTime t = hourly ? now.plusHours(i) : now.toLocalDate().plusDays(i).atStartOfDay();
				int code = dayCode(place, t.toLocalDate());
				JsonObject info = codeInfo(code);
				JsonObject e = new JsonObject();
				e.addProperty("weather_date", ISO_Z.format(t));
				e.addProperty("weather_code", code);
				e.addProperty("weather_name", Store.text(info.get("name"), r.lang()));
				int prec = info.get("prec").getAsInt();
				e.addProperty("precipitation", prec);
				e.addProperty("precipitationText", prec + "%");
				if (hourly) {
					e.addProperty("weather_hour", t.getHour());
					e.addProperty("temperture", temperature(place, t));
				} else {
					int[] hl = highLow(place, t.toLocalDate());
					e.addProperty("high_temperture", hl[0]);
					e.addProperty("low_temperture", hl[1]);
				}
				results.add(e);
			}
		}
		JsonObject res = new JsonObject();
		res.addProperty("status", place != null);
		res.add("results", results);
		r.json(res);
	}

	/**
	 * /api/weather/text/&lt;place&gt;.&lt;yyyy.M.d.H&gt;.txt: line 1 the code (0 sun, 1 cloud, 2 rain,
	 * 3 snow), line 2 its name, line 3 the temperature at that hour.
	 */
	private void weatherText(StubServer.Req r) throws IOException {
		String name = r.path.substring("/api/weather/text/".length());
		String[] p = name.split("\\.");
		JsonObject place = p.length == 6 && "txt".equals(p[5]) ? weatherPlace(p[0]) : null;
		if (place == null) {
			r.error(404, "no weather for " + name);
			return;
		}
		LocalDateTime t = LocalDateTime.of(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]), 0);
		int code = dayCode(place, t.toLocalDate());
		r.text(Math.min(3, code / 100 - 1) + "\n" + Store.text(codeInfo(code).get("name"), Store.JA) + "\n" + temperature(place, t) + "\n");
	}

	// ---- writes ----------------------------------------------------------------------------

	private void write(StubServer.Req r, String reply) throws IOException {
		Store.record(r);
		r.json(reply);
	}

	private JsonObject stampGroup(String id) {
		for (JsonObject o : items(mStore.data("stamps"))) {
			if (o.has("_setting_stamp_num") && o.get("item_id").getAsString().equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** A known group gets a new pre_id (PRE00001, ...). */
	private synchronized void stampPreRegist(StubServer.Req r) throws IOException {
		JsonObject res = new JsonObject();
		if (stampGroup(r.get("group_id")) == null) {
			Store.record(r);
			res.addProperty("result", false);
		} else {
			String preId = String.format("PRE%05d", StubServer.store().posts(r.path).size() + 1);
			Store.record(r, "_pre_id", preId);
			res.addProperty("result", true);
			res.addProperty("pre_id", preId);
		}
		r.json(res);
	}

	/** True for a pre_id issued for the same group and at least SETTING-STAMP-NUM stamps. */
	private void stampAppRegist(StubServer.Req r) throws IOException {
		Store.record(r);
		boolean issued = false;
		for (Map<String, String> w : StubServer.store().posts("/api/stamp/preregist")) {
			if (r.get("pre_id", "-").equals(w.get("_pre_id")) && r.get("group_id", "").equals(w.get("group_id"))) {
				issued = true;
			}
		}
		JsonObject group = stampGroup(r.get("group_id"));
		int stamps = 0;
		for (String s : r.get("stamps", "").split(";")) {
			if (s.contains("@")) {
				stamps++;
			}
		}
		JsonObject res = new JsonObject();
		res.addProperty("result", issued && group != null && stamps >= group.get("_setting_stamp_num").getAsInt());
		r.json(res);
	}

	/** Treasures this uuid found: the set/clear writes replayed in order. */
	static Set<String> foundTreasures(String uuid) {
		List<Map<String, String>> all = new ArrayList<>();
		all.addAll(StubServer.store().posts("/api/treasure/set"));
		all.addAll(StubServer.store().posts("/api/treasure/clear"));
		all.sort(Comparator.comparingLong(w -> Long.parseLong(w.get("_time"))));
		Set<String> found = new HashSet<>();
		for (Map<String, String> w : all) {
			if (!String.valueOf(uuid).equals(w.get("uuid"))) continue;
			if (w.get("_path").endsWith("/set")) {
				found.add(w.get("item_id"));
			} else {
				found.clear();
			}
		}
		return found;
	}

	/** type=hant: not found yet; get: found; all: every treasure. */
	private void treasureList(StubServer.Req r) throws IOException {
		Set<String> found = foundTreasures(r.get("uuid"));
		String type = r.get("type", "all");
		List<String> ids = csv(r.get("item_id"));
		JsonArray arr = new JsonArray();
		for (JsonObject o : items(mStore.object("treasures").get("items"))) {
			String id = o.get("item_id").getAsString();
			if (!ids.isEmpty() && !ids.contains(id)) continue;
			if ("hant".equals(type) && found.contains(id)) continue;
			if ("get".equals(type) && !found.contains(id)) continue;
			arr.add(Store.localize(o, r.lang()));
		}
		r.json(arr);
	}

	private void treasureTopMessage(StubServer.Req r) throws IOException {
		JsonObject res = new JsonObject();
		res.addProperty("message", Store.text(mStore.object("treasures").get("top_message"), r.lang()));
		r.json(res);
	}

	/** The answers this uuid sent from the questionnaire page of that kind. */
	static Map<String, String> answer(String kind, String uuid) {
		Map<String, String> found = null;
		for (Map<String, String> w : StubServer.store().posts("/page/question/answer")) {
			if (kind.equals(w.get("kind")) && uuid != null && uuid.equals(w.get("uuid"))) {
				found = w;
			}
		}
		return found;
	}

	/**
	 * With user_id: {"status":true} while an open questionnaire waits for that user. With uuid:
	 * the body null while it waits (not registered), otherwise the registration as JSON.
	 */
	private void questionCheck(StubServer.Req r, String kind) throws IOException {
		JsonObject q = mStore.object("web").getAsJsonObject(kind);
		boolean open = q.get("open").getAsBoolean();
		if (r.get("user_id") != null) {
			JsonObject res = new JsonObject();
			res.addProperty("status", open && answer(kind, r.get("user_id")) == null);
			r.json(res);
			return;
		}
		Map<String, String> a = answer(kind, r.get("uuid"));
		if (a == null && open) {
			r.text("null");
			return;
		}
		JsonObject res = new JsonObject();
		res.addProperty("uuid", r.get("uuid", ""));
		res.addProperty("registered", a != null);
		r.json(res);
	}

	/**
	 * "true" while a login from the login page is younger than session_hours; with login
	 * "required": false in web.json every uuid has a session.
	 */
	private void loginSession(StubServer.Req r) throws IOException {
		JsonObject login = mStore.object("web").getAsJsonObject("login");
		long hours = login.get("session_hours").getAsLong();
		boolean active = !login.get("required").getAsBoolean();
		for (Map<String, String> w : StubServer.store().posts("/page/login/submit")) {
			if (r.get("uuid", "-").equals(w.get("uuid"))
					&& System.currentTimeMillis() - Long.parseLong(w.get("_time")) < hours * 3600_000L) {
				active = true;
			}
		}
		r.text(active ? "true" : "false");
	}

	/** JSON body {"PushServiceType","PushDeviceId","uuid"} or the older form field json=[{..}]. */
	private void push(StubServer.Req r) throws IOException {
		String device = r.get("PushDeviceId");
		if (device == null) {
			try {
				JsonElement e = JsonParser.parseString(r.get("json", r.body));
				JsonObject o = e.isJsonArray() ? e.getAsJsonArray().get(0).getAsJsonObject() : e.getAsJsonObject();
				device = o.get("PushDeviceId").getAsString();
			} catch (RuntimeException e) {
				device = null;
			}
		}
		if (device == null || device.isEmpty()) {
			r.error(400, "PushDeviceId missing");
			return;
		}
		write(r, "{\"result\":true}");
	}
}
