/*
 * Stand-in for the app's servers: the transit ("norikae") XML API (norikaeOpen, route search,
 * GetDiagramForStation, GetDiagramSelectLines) and the JSON around it (node lists, pickers,
 * suggest and translation data, traffic state, walk/car routes, company links). Not part of
 * the app.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Endpoints over the network in {@link Transit}. */
final class TransitApi {

	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	private static final DateTimeFormatter YMD_HMS = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	private static final String[] LANGS = {"ja-JP", "en-US", "ko-KR", "zh-Hans-CN", "zh-Hant-HK", "th-TH"};

	private final Store mStore;
	final Transit mNet;

	TransitApi(Store store, Transit net) {
		mStore = store;
		mNet = net;
	}

	void register(StubServer s) {
		s.route("/norikae/norikaeOpen", this::open);
		s.route("/norikae/GetSearchRouteDiagram", this::routeSearch);
		s.route("/norikae/GetDiagramForStation", this::diagramForStation);
		s.route("/norikae/GetDiagramSelectLines", this::diagramSelectLines);
		s.route("/norikae/webversion", r -> r.text("dbsqlite%3a%3aversion=" + Store.digest(nodes(Store.JA).toString()) + "&appid=" + r.get("appid", "")));
		s.route("/norikae/GetAllNodeList", this::allNodeList);
		s.route("/norikae/langdict", r -> r.json(langDict()));
		s.route("/norikae/yomigana", this::yomigana);
		s.route("/norikae/is_inside_area", this::insideArea);
		s.route("/norikae/agencies", this::agencies);
		s.route("/norikae/lines", this::lines);
		s.route("/norikae/stations", this::stations);
		s.route("/norikae/station_map", this::stationMap);
		s.route("/norikae/traffic/", this::traffic);
		s.route("/osm/route", this::osmRoute);
		s.route("/api/landmark/transport", this::landmarkTransport);
		s.route("/api/company_link", this::companyLinks);
		s.route("/api/suggest", this::suggest);
		s.route("/api/suggest/node", r -> r.json(nodes(Store.JA)));
		s.route("/api/suggest/node_hash", r -> r.text(Store.digest(nodes(Store.JA).toString())));
		s.route("/api/suggest/landmark", this::suggestLandmarks);
		s.route("/api/suggest/landmark_hash", r -> r.text(Store.digest(mStore.data("landmarks").toString())));
		s.route("/api/suggest/translate", this::translate);
		s.route("/api/suggest/translate_hash", r -> r.text(Store.digest(mStore.data("transit").toString() + mStore.data("translations"))));
		s.route("/api/suggest/translate_single", this::translateSingle);
	}

	static String x(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void el(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name).append('>').append(x(String.valueOf(value))).append("</").append(name).append(">\n");
	}

	private static String dateTime(LocalDate day, int minutes) {
		return YMD_HMS.format(day.atStartOfDay().plusMinutes(minutes));
	}

	/** 9:05 gives 905; past midnight the hour keeps counting (24:10 gives 2410). */
	private static int hhmm(int minutes) {
		return minutes / 60 * 100 + minutes % 60;
	}

	private static LocalDate day(StubServer.Req r) {
		try {
			return LocalDate.parse(r.get("dteYMD", ""), YMD);
		} catch (RuntimeException e) {
			return LocalDate.now();
		}
	}

	// ---- norikaeOpen -----------------------------------------------------------------------

	private void open(StubServer.Req r) throws IOException {
		String guid = UUID.randomUUID().toString();
		Store.record(r, "_guid", guid);
		r.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NorikaeOpenResult xmlns=\"http://tempuri.org/\">\n<GUID>" + guid + "</GUID>\n</NorikaeOpenResult>\n");
	}

	// ---- route search ----------------------------------------------------------------------

	/**
	 * Every route-search form (POST or GET, with or without strFromEkis/strToEkis). A point is
	 * the stations named in strFromEkis/strToEkis ("name,...,0"), else the stations within
	 * walking reach of from/toLatitude/Longitude (milliseconds of arc). blnArrival=true searches
	 * by departure at intHour:intMinute, false by arrival.
	 */
	private void routeSearch(StubServer.Req r) throws IOException {
		LocalDate day = day(r);
		LocalDateTime now = LocalDateTime.now();
		int t = r.getInt("intHour", now.getHour()) * 60 + r.getInt("intMinute", now.getMinute());
		boolean arriving = "false".equalsIgnoreCase(r.get("blnArrival"));
		int radius = mNet.walk().get("radius_m").getAsInt();
		List<Transit.End> starts = ends(r.get("strFromEkis"), r.getInt("fromLatitude", 0), r.getInt("fromLongitude", 0), r.getInt("fromDistance", radius));
		List<Transit.End> goals = ends(r.get("strToEkis"), r.getInt("toLatitude", 0), r.getInt("toLongitude", 0), r.getInt("toDistance", radius));
		List<Transit.Station> pass = new ArrayList<>();
		boolean unknownPass = false;
		for (int i = 1; i <= 4; i++) {
			String name = r.get("strPassEki" + i, "");
			if (!name.isEmpty()) {
				Transit.Station s = mNet.byName(name);
				unknownPass |= s == null;
				pass.add(s);
			}
		}
		List<Transit.Itin> list = unknownPass ? new ArrayList<>() : mNet.search(starts, goals, pass, t, arriving);
		r.xml(routeXml(list, day, point(r.getInt("fromLatitude", 0), r.getInt("fromLongitude", 0)),
				point(r.getInt("toLatitude", 0), r.getInt("toLongitude", 0))));
	}

	/** A searched point (milliseconds of arc): a stored spot within point_name_m names it, else the word "point". */
	private static final class Point {
		String name;
		double lat;
		double lon;
	}

	private Point point(int latMs, int lonMs) {
		Point p = new Point();
		p.lat = latMs / 3600000.0;
		p.lon = lonMs / 3600000.0;
		p.name = mNet.word("point", Store.JA, "");
		double best = mNet.json.getAsJsonObject("osm").get("point_name_m").getAsInt();
		for (JsonObject o : ContentApi.items(mStore.data("landmarks"))) {
			double[] at = ContentApi.latLon(o.get("spot_position").getAsString());
			double d = Transit.meters(p.lat, p.lon, at[0], at[1]);
			if (d <= best) {
				best = d;
				p.name = Store.text(o.get("item_name"), Store.JA);
			}
		}
		return p;
	}

	private List<Transit.End> ends(String ekis, int latMs, int lonMs, int radius) {
		List<Transit.End> list = new ArrayList<>();
		for (String name : ContentApi.csv(ekis)) {
			Transit.Station s = mNet.byName(name);
			if (s != null) {
				list.add(new Transit.End(s, 0, 0));
			}
		}
		if (list.isEmpty() && (latMs != 0 || lonMs != 0)) {
			list.addAll(mNet.near(latMs / 3600000.0, lonMs / 3600000.0, radius > 0 ? radius : mNet.walk().get("radius_m").getAsInt()));
			// no station in walking reach: a taxi ride to the nearest one
			Transit.End taxi = list.isEmpty() ? mNet.taxi(latMs / 3600000.0, lonMs / 3600000.0) : null;
			if (taxi != null) {
				list.add(taxi);
			}
		}
		return list;
	}

	private String routeXml(List<Transit.Itin> list, LocalDate day, Point from, Point to) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<GetSearchRouteDiagramResult>\n");
		StringBuilder data = new StringBuilder();
		for (int no = 0; no < list.size(); no++) {
			Transit.Itin it = list.get(no);
			int fare = 0;
			double km = 0;
			boolean[] icons = new boolean[8];
			for (Transit.Leg l : it.legs) {
				if (l.ride()) {
					double d = l.dir.km(l.from, l.to);
					fare += mNet.fare(l.dir.line, d);
					km += d;
					if (l.dir.line.icon < 8) icons[l.dir.line.icon] = true;
				} else {
					icons[4] = true;
				}
			}
			int firstTaxiFare = it.firstTaxi ? mNet.taxiFare(it.firstWalkM) : 0;
			int lastTaxiFare = it.lastTaxi ? mNet.taxiFare(it.lastWalkM) : 0;
			fare += firstTaxiFare + lastTaxiFare;
			sb.append("<HYOUKA>\n");
			el(sb, "ROUTENO", no);
			el(sb, "ROUTECOUNT", it.rides());
			el(sb, "MINUTE", it.end() - it.begin());
			el(sb, "FARE", fare);
			for (int i = 0; i < 8; i++) {
				el(sb, "ICON" + (i + 1), icons[i] ? 1 : 0);
			}
			el(sb, "DISTANCE", Math.round(km * 10));
			el(sb, "FIRST_WALKING_DURATION_IN_MINUTES", it.firstTaxi ? 0 : it.firstWalk);
			el(sb, "LAST_WALKING_DURATION_IN_MINUTES", it.lastTaxi ? 0 : it.lastWalk);
			el(sb, "TIME_BEFORE_FIRST_WALK", dateTime(day, it.begin()));
			el(sb, "TIME_AFTER_LAST_WALK", dateTime(day, it.end()));
			sb.append("</HYOUKA>\n");

			StringBuilder ex = new StringBuilder();
			int walkBefore = 0;
			String taxi = mNet.word("taxi", Store.JA, "");
			int lineBase = it.firstTaxi ? 1 : 0;
			if (it.firstTaxi) {
				Transit.Station s = it.legs.get(0).a;
				sb.append("<ROUTE>\n");
				el(sb, "ROUTENO", no);
				el(sb, "LINENO", 1);
				el(sb, "LINENOSUB", 0);
				plainLeg(sb, data, no, 1, taxi, 100, from.name, from.lat, from.lon, s.ja, s.lat, s.lon,
						it.firstWalkM, firstTaxiFare, "taxi-" + s.id, it.begin(), it.begin() + it.firstWalk, day);
				sb.append("</ROUTE>\n");
			}
			for (int n = 0; n < it.legs.size(); n++) {
				Transit.Leg l = it.legs.get(n);
				int lineNo = n + 1 + lineBase;
				sb.append("<ROUTE>\n");
				el(sb, "ROUTENO", no);
				el(sb, "LINENO", lineNo);
				el(sb, "LINENOSUB", 0);
				if (l.ride()) {
					Transit.Dir d = l.dir;
					String rosenAdd = mNet.direction(d, Store.JA);
					el(sb, "ROSENNAME", d.line.ja);
					el(sb, "FROMEKINAME", l.a.ja);
					el(sb, "TOEKINAME", l.b.ja);
					el(sb, "AIRLINENAME", "");
					el(sb, "ROSENADD", rosenAdd);
					el(sb, "EKIADD", "");
					el(sb, "LTDCD", 0);
					el(sb, "KYORI", Math.round(d.km(l.from, l.to) * 10));
					el(sb, "JIKAN", l.arr - l.dep);
					el(sb, "MACHIJIKAN", l.wait);
					el(sb, "NORIKAEJIKAN", walkBefore);
					el(sb, "SEATFLAG", "");
					el(sb, "RYOUKIN", mNet.fare(d.line, d.km(l.from, l.to)));
					el(sb, "TOKKYURYOUKIN", 0);
					el(sb, "GREENRYOUKIN", 0);
					el(sb, "SHINDAIRYOUKIN", 0);
					el(sb, "ICONCODE", d.line.icon);
					el(sb, "OUFUKUFLAG", 0);
					el(sb, "TOKKYUFLAG", 0);
					el(sb, "UNCHINFLAG", 1);
					el(sb, "RYOUKINFLAG", 0);
					el(sb, "KISETUFLAG", 0);
					el(sb, "DIAGRAMFLAG", 1);
					el(sb, "USEDIAGRAMFLAG", 1);
					el(sb, "DIAGRAMROSEN", d.line.id);
					el(sb, "SELECTLINE", d.trip(l.start));
					el(sb, "CHANGEDAY", l.dep >= 1440 ? 1 : 0);
					el(sb, "LINETYPE", Store.text(d.line.json.get("line_type"), Store.JA));
					el(sb, "FROMDIAGRAMTYPE", 1);
					el(sb, "FROMTIME", hhmm(l.dep));
					el(sb, "FROMDATETIME", dateTime(day, l.dep));
					el(sb, "TODIAGRAMTYPE", 1);
					el(sb, "TOTIME", hhmm(l.arr));
					el(sb, "TODATETIME", dateTime(day, l.arr));
					el(sb, "LINENAME", d.line.ja + "(" + rosenAdd + ")");
					el(sb, "SPLITCOUNT", 0);
					el(sb, "AIRKUBUN", "");
					el(sb, "AIRUNTIN", "");
					el(sb, "KEIRODIV", "");
					el(sb, "KEIRONAME", "");
					el(sb, "FROMPLATFORM", mNet.platform(d, Store.JA));
					el(sb, "TOPLATFORM", mNet.platform(d, Store.JA));
					el(sb, "JOSYAICHI", "");
					el(sb, "ESTIMATE_TIME_FROM_DURATION", 0);
					el(sb, "FROMPLATFORMIMMUTABLEID", l.a.id + "-" + (d.index + 1));
					el(sb, "TOPLATFORMIMMUTABLEID", l.b.id + "-" + (d.index + 1));
					el(sb, "ROSENIMMUTABLEID", d.line.id);
					el(sb, "DIRECTIONNAME", mNet.bound(d, Store.JA));
					el(sb, "META", Store.text(d.line.json.get("meta"), Store.JA));
					walkBefore = 0;

					StringBuilder stations = new StringBuilder();
					StringBuilder platforms = new StringBuilder();
					data.append(data.length() == 0 ? "" : "/").append(no).append(',').append(lineNo).append(',').append(d.line.icon).append(':');
					for (int k = l.from; k <= l.to; k++) {
						Transit.Station s = d.stop(k);
						stations.append(k == l.from ? "" : ",").append(s.ja);
						platforms.append(k == l.from ? "" : ",").append(d.index + 1);
						data.append(k == l.from ? "" : ";").append(s.lat).append(',').append(s.lon).append(',').append(s.ja);
					}
					ex.append("<ROUTE_EX>\n");
					el(ex, "ROUTENO", no);
					el(ex, "LINENO", lineNo);
					el(ex, "PLATFORM_SEQUENCE", platforms);
					el(ex, "STATION_SEQUENCE", stations);
					ex.append("</ROUTE_EX>\n");
				} else {
					plainLeg(sb, data, no, lineNo, mNet.word("walk", Store.JA, ""), 4, l.a.ja, l.a.lat, l.a.lon, l.b.ja, l.b.lat, l.b.lon,
							l.walkM, 0, "walk-" + l.a.id + "-" + l.b.id, l.dep, l.arr, day);
					walkBefore = l.walkMin;
				}
				sb.append("</ROUTE>\n");
			}
			if (it.lastTaxi) {
				Transit.Station s = it.legs.get(it.legs.size() - 1).b;
				int lineNo = it.legs.size() + 1 + lineBase;
				int dep = it.legs.get(it.legs.size() - 1).arr;
				sb.append("<ROUTE>\n");
				el(sb, "ROUTENO", no);
				el(sb, "LINENO", lineNo);
				el(sb, "LINENOSUB", 0);
				plainLeg(sb, data, no, lineNo, taxi, 100, s.ja, s.lat, s.lon, to.name, to.lat, to.lon,
						it.lastWalkM, lastTaxiFare, "taxi-" + s.id, dep, dep + it.lastWalk, day);
				sb.append("</ROUTE>\n");
			}
			sb.append(ex);
		}
		el(sb, "ROUTEDATA", data);
		sb.append("</GetSearchRouteDiagramResult>\n");
		return sb.toString();
	}

	/** The fields of a leg without a timetable (a walk, icon 4, or a taxi ride, icon 100) and its ROUTEDATA part. */
	private static void plainLeg(StringBuilder sb, StringBuilder data, int no, int lineNo, String name, int icon,
			String fromName, double fromLat, double fromLon, String toName, double toLat, double toLon,
			int m, int fare, String selectLine, int dep, int arr, LocalDate day) {
		el(sb, "ROSENNAME", name);
		el(sb, "FROMEKINAME", fromName);
		el(sb, "TOEKINAME", toName);
		el(sb, "AIRLINENAME", "");
		el(sb, "ROSENADD", "");
		el(sb, "EKIADD", "");
		el(sb, "LTDCD", 0);
		el(sb, "KYORI", Math.round(m / 100.0));
		el(sb, "JIKAN", arr - dep);
		el(sb, "MACHIJIKAN", 0);
		el(sb, "NORIKAEJIKAN", 0);
		el(sb, "SEATFLAG", "");
		el(sb, "RYOUKIN", fare);
		el(sb, "TOKKYURYOUKIN", 0);
		el(sb, "GREENRYOUKIN", 0);
		el(sb, "SHINDAIRYOUKIN", 0);
		el(sb, "ICONCODE", icon);
		el(sb, "OUFUKUFLAG", 0);
		el(sb, "TOKKYUFLAG", 0);
		el(sb, "UNCHINFLAG", fare > 0 ? 1 : 0);
		el(sb, "RYOUKINFLAG", 0);
		el(sb, "KISETUFLAG", 0);
		el(sb, "DIAGRAMFLAG", 0);
		el(sb, "USEDIAGRAMFLAG", 0);
		el(sb, "DIAGRAMROSEN", "");
		el(sb, "SELECTLINE", selectLine);
		el(sb, "CHANGEDAY", dep >= 1440 ? 1 : 0);
		el(sb, "LINETYPE", icon == 4 ? name : "");
		el(sb, "FROMDIAGRAMTYPE", 0);
		el(sb, "FROMTIME", hhmm(dep));
		el(sb, "FROMDATETIME", dateTime(day, dep));
		el(sb, "TODIAGRAMTYPE", 0);
		el(sb, "TOTIME", hhmm(arr));
		el(sb, "TODATETIME", dateTime(day, arr));
		el(sb, "LINENAME", name);
		el(sb, "SPLITCOUNT", 0);
		el(sb, "AIRKUBUN", "");
		el(sb, "AIRUNTIN", "");
		el(sb, "KEIRODIV", "");
		el(sb, "KEIRONAME", "");
		el(sb, "FROMPLATFORM", "");
		el(sb, "TOPLATFORM", "");
		el(sb, "JOSYAICHI", "");
		el(sb, "ESTIMATE_TIME_FROM_DURATION", 0);
		el(sb, "FROMPLATFORMIMMUTABLEID", "");
		el(sb, "TOPLATFORMIMMUTABLEID", "");
		el(sb, "ROSENIMMUTABLEID", "");
		el(sb, "DIRECTIONNAME", "");
		el(sb, "META", "");
		data.append(data.length() == 0 ? "" : "/").append(no).append(',').append(lineNo).append(',').append(icon).append(':')
				.append(fromLat).append(',').append(fromLon).append(',').append(fromName).append(';')
				.append(toLat).append(',').append(toLon).append(',').append(toName);
	}

	// ---- timetables ------------------------------------------------------------------------

	/** Every departure of the day from strFromEki, one PARTIALSELECTLINE each. */
	private void diagramForStation(StubServer.Req r) throws IOException {
		LocalDate day = day(r);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<GetDiagramForStationResult>\n");
		Transit.Station s = mNet.byName(r.get("strFromEki"));
		if (s != null) {
			for (Transit.Departure dep : mNet.departures(s)) {
				Transit.Dir d = dep.dir;
				sb.append("<PARTIALSELECTLINE>\n");
				el(sb, "ROSENNAME", d.line.ja);
				el(sb, "ROSENNO", d.line.no);
				el(sb, "ROSENADD", mNet.direction(d, Store.JA));
				el(sb, "SELECTLINE", d.trip(dep.start));
				el(sb, "LINETYPE", Store.text(d.line.json.get("line_type"), Store.JA));
				el(sb, "FROMDIAGRAMTYPE", 1);
				el(sb, "FROMTIME", dateTime(day, dep.dep()));
				el(sb, "FROMDATETIME", dateTime(day, dep.dep()));
				el(sb, "LINENAME", d.line.ja);
				el(sb, "ROSENIMMUTABLEID", d.line.id);
				el(sb, "PLATFORM", mNet.platform(d, Store.JA));
				el(sb, "PLATFORMCODE", d.index + 1);
				el(sb, "PLATFORMIMMUTABLEID", s.id + "-" + (d.index + 1));
				el(sb, "DIRECTIONNAME", mNet.bound(d, Store.JA));
				sb.append("</PARTIALSELECTLINE>\n");
			}
		}
		sb.append("</GetDiagramForStationResult>\n");
		r.xml(sb.toString());
	}

	/** Every trip of the day from strFromEki to strToEki without changing, as a DataSet diffgram. */
	private void diagramSelectLines(StubServer.Req r) throws IOException {
		LocalDate day = day(r);
		Transit.Station from = mNet.byName(r.get("strFromEki"));
		Transit.Station to = mNet.byName(r.get("strToEki"));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<DataSet xmlns=\"http://tempuri.org/\">\n"
				+ "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">\n"
				+ "<NewDataSet xmlns=\"\">\n");
		int row = 0;
		if (from != null && to != null) {
			for (Transit.Departure dep : mNet.departures(from)) {
				Transit.Dir d = dep.dir;
				int k = d.indexOf(to);
				if (k <= dep.k) continue;
				row++;
				sb.append("<SELECTLINE diffgr:id=\"SELECTLINE").append(row).append("\" msdata:rowOrder=\"").append(row - 1).append("\">\n");
				el(sb, "ROSENNAME", d.line.ja);
				el(sb, "ROSENNO", d.line.no);
				el(sb, "ROSENIMMUTABLEID", d.line.id);
				el(sb, "ROSENADD", mNet.direction(d, Store.JA));
				el(sb, "LINENAME", d.line.ja);
				el(sb, "LINETYPE", Store.text(d.line.json.get("line_type"), Store.JA));
				el(sb, "FROMDIAGRAMTYPE", 1);
				el(sb, "FROMTIME", dateTime(day, dep.dep()));
				el(sb, "TOTIME", dateTime(day, dep.start + d.offset(k)));
				el(sb, "FROMEKINAME", from.ja);
				el(sb, "TOEKINAME", to.ja);
				el(sb, "SELECTLINE", d.trip(dep.start));
				sb.append("</SELECTLINE>\n");
			}
		}
		sb.append("</NewDataSet>\n</diffgr:diffgram>\n</DataSet>\n");
		r.xml(sb.toString());
	}

	// ---- names -----------------------------------------------------------------------------

	/** Name map of a station with its reading: {"ja-JP":..,"en-US":..,"ja-YOMIGANA":..}. */
	private static JsonObject names(JsonElement name, String yomi) {
		JsonObject o = name.getAsJsonObject().deepCopy();
		o.addProperty("ja-YOMIGANA", yomi);
		return o;
	}

	/** Suggest node list: [{"nr","p","la","ln","t"}]. */
	private JsonArray nodes(String lang) {
		JsonArray arr = new JsonArray();
		for (Transit.Station s : mNet.stations) {
			JsonObject o = new JsonObject();
			o.addProperty("nr", s.ja);
			o.addProperty("p", "");
			o.addProperty("la", s.lat);
			o.addProperty("ln", s.lon);
			o.addProperty("t", s.type);
			arr.add(o);
		}
		return arr;
	}

	/** POST {dataname:"&lt;set&gt;-&lt;lang&gt;" } gives {"d":{"Nodes":[{"N","V","LL","NR","T"}]}}. */
	private void allNodeList(StubServer.Req r) throws IOException {
		Matcher m = Pattern.compile("dataname\\s*:\\s*\"([^\"]*)\"").matcher(r.body);
		String lang = Store.JA;
		if (m.find()) {
			for (String l : LANGS) {
				if (m.group(1).endsWith("-" + l)) {
					lang = l;
				}
			}
		}
		JsonArray nodes = new JsonArray();
		for (Transit.Station s : mNet.stations) {
			JsonObject o = new JsonObject();
			o.addProperty("N", s.ja);
			o.addProperty("V", Store.text(s.json.get("name"), lang));
			o.addProperty("LL", s.lat + "," + s.lon);
			o.addProperty("NR", s.ja);
			o.addProperty("T", s.type);
			nodes.add(o);
		}
		JsonObject d = new JsonObject();
		d.add("Nodes", nodes);
		JsonObject res = new JsonObject();
		res.add("d", d);
		r.json(res);
	}

	/**
	 * Japanese word to its text in lang: station, line, line-type, direction and platform
	 * names of the network plus data/translations.json.
	 */
	Map<String, String> translations(String lang) {
		Map<String, String> map = new LinkedHashMap<>();
		for (Transit.Station s : mNet.stations) {
			map.put(s.ja, Store.text(s.json.get("name"), lang));
		}
		for (Transit.Line l : mNet.lines) {
			map.put(l.ja, Store.text(l.json.get("name"), lang));
			map.put(Store.text(l.json.get("line_type"), Store.JA), Store.text(l.json.get("line_type"), lang));
			for (Transit.Dir d : l.dirs) {
				map.put(mNet.direction(d, Store.JA), mNet.direction(d, lang));
				map.put(mNet.bound(d, Store.JA), mNet.bound(d, lang));
				map.put(mNet.platform(d, Store.JA), mNet.platform(d, lang));
			}
		}
		map.put(mNet.word("walk", Store.JA, ""), mNet.word("walk", lang, ""));
		for (JsonElement e : mStore.array("translations")) {
			map.put(Store.text(e, Store.JA), Store.text(e, lang));
		}
		return map;
	}

	/** Flat {"japanese word":"text in lang"}. */
	private void translate(StubServer.Req r) throws IOException {
		JsonObject res = new JsonObject();
		for (Map.Entry<String, String> e : translations(r.get("lang", Store.EN)).entrySet()) {
			res.addProperty(e.getKey(), e.getValue());
		}
		r.json(res);
	}

	private void translateSingle(StubServer.Req r) throws IOException {
		String word = r.get("jpword", "");
		String text = translations(r.get("lang", Store.EN)).get(word);
		r.text("\"" + (text == null ? word : text) + "\"");
	}

	private JsonObject langDict() {
		JsonObject res = new JsonObject();
		for (String lang : LANGS) {
			for (Map.Entry<String, String> e : translations(lang).entrySet()) {
				if (!res.has(e.getKey())) {
					res.add(e.getKey(), new JsonObject());
				}
				res.getAsJsonObject(e.getKey()).addProperty(lang, e.getValue());
			}
		}
		for (Transit.Station s : mNet.stations) {
			res.getAsJsonObject(s.ja).addProperty("ja-YOMIGANA", s.yomi);
		}
		return res;
	}

	private void yomigana(StubServer.Req r) throws IOException {
		JsonObject res = new JsonObject();
		for (Transit.Station s : mNet.stations) {
			res.addProperty(s.ja, s.yomi);
		}
		r.json(res);
	}

	// ---- pickers / maps / state ------------------------------------------------------------

	/** Ray casting over the prefecture outline in transit.json "area". */
	private void insideArea(StubServer.Req r) throws IOException {
		double lat;
		double lon;
		try {
			lat = Double.parseDouble(r.get("latitude", ""));
			lon = Double.parseDouble(r.get("longitude", ""));
		} catch (NumberFormatException e) {
			r.text("false");
			return;
		}
		JsonArray area = mNet.json.getAsJsonArray("area");
		boolean inside = false;
		for (int i = 0, j = area.size() - 1; i < area.size(); j = i++) {
			double yi = area.get(i).getAsJsonArray().get(0).getAsDouble();
			double xi = area.get(i).getAsJsonArray().get(1).getAsDouble();
			double yj = area.get(j).getAsJsonArray().get(0).getAsDouble();
			double xj = area.get(j).getAsJsonArray().get(1).getAsDouble();
			if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		r.text(String.valueOf(inside));
	}

	private void agencies(StubServer.Req r) throws IOException {
		JsonArray arr = new JsonArray();
		for (JsonElement e : mNet.json.getAsJsonArray("agencies")) {
			JsonObject a = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.add("id", a.get("id"));
			o.add("name", a.get("name"));
			arr.add(o);
		}
		r.json(arr);
	}

	private JsonObject agency(String idOrName) {
		for (JsonElement e : mNet.json.getAsJsonArray("agencies")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("id").getAsString().equals(idOrName) || Store.text(a.get("name"), Store.JA).equals(idOrName)) {
				return a;
			}
		}
		return null;
	}

	/** Lines of an agency (Japanese name or id). */
	private void lines(StubServer.Req r) throws IOException {
		JsonObject a = agency(r.get("agency"));
		JsonArray arr = new JsonArray();
		for (Transit.Line l : mNet.lines) {
			if (a == null || !l.agency.equals(a.get("id").getAsString())) continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", l.id);
			o.addProperty("agency_name", Store.text(a.get("name"), Store.JA));
			o.add("name", l.json.get("name"));
			arr.add(o);
		}
		r.json(arr);
	}

	/** Stations of a line (Japanese name or id), in stop order. */
	private void stations(StubServer.Req r) throws IOException {
		Transit.Line l = mNet.lineByName(r.get("line_name"));
		JsonArray arr = new JsonArray();
		if (l != null) {
			for (Transit.Station s : l.stops) {
				JsonObject o = new JsonObject();
				o.addProperty("type", s.type);
				o.addProperty("type_sub", l.json.get("kind").getAsString());
				o.addProperty("lat", String.valueOf(s.lat));
				o.addProperty("lng", String.valueOf(s.lon));
				o.add("name", names(s.json.get("name"), s.yomi));
				arr.add(o);
			}
		}
		r.json(arr);
	}

	/** The floor maps stored with a station. */
	private void stationMap(StubServer.Req r) throws IOException {
		Transit.Station s = mNet.byName(r.get("station_name"));
		JsonArray maps = new JsonArray();
		if (s != null && s.json.has("maps")) {
			for (JsonElement e : s.json.getAsJsonArray("maps")) {
				JsonObject m = Store.localize(e, r.lang()).getAsJsonObject();
				m.addProperty("url", StubServer.BASE + "/page/floor?name=" + encode(s.ja) + "&floor=" + encode(m.get("floor").getAsString()));
				maps.add(m);
			}
		}
		JsonObject res = new JsonObject();
		res.add("Maps", maps);
		r.json(res);
	}

	static String encode(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * /norikae/traffic/info_&lt;unixtime&gt;: one entry per line; a stored incident whose window
	 * holds that time gives its icon, otherwise N_T_ICO (normal).
	 */
	private void traffic(StubServer.Req r) throws IOException {
		String tail = r.path.substring(r.path.lastIndexOf('_') + 1);
		long unix;
		try {
			unix = Long.parseLong(tail);
		} catch (NumberFormatException e) {
			unix = System.currentTimeMillis() / 1000;
		}
		LocalDateTime at = LocalDateTime.ofEpochSecond(unix, 0, ZoneId.systemDefault().getRules().getOffset(java.time.Instant.ofEpochSecond(unix)));
		JsonArray arr = new JsonArray();
		for (Transit.Line l : mNet.lines) {
			JsonObject o = new JsonObject();
			o.addProperty("line_id", l.id);
			o.addProperty("line_name", l.ja);
			o.addProperty("icon_cd", "N_T_ICO");
			o.addProperty("text", "");
			for (JsonElement e : mNet.json.getAsJsonArray("incidents")) {
				JsonObject inc = e.getAsJsonObject();
				if (!inc.get("line").getAsString().equals(l.id)) continue;
				LocalDateTime from = LocalDateTime.parse(inc.get("from").getAsString(), YMD_HMS);
				LocalDateTime to = LocalDateTime.parse(inc.get("to").getAsString(), YMD_HMS);
				if (!at.isBefore(from) && at.isBefore(to)) {
					o.addProperty("icon_cd", inc.get("icon_cd").getAsString());
					o.addProperty("text", Store.text(inc.get("text"), Store.JA));
				}
			}
			arr.add(o);
		}
		r.json(arr);
	}

	/**
	 * Walk, bicycle or car route between two points: street distance from the detour factor,
	 * time from the speeds in transit.json "osm", a path over one corner, and for a car the
	 * taxi fare. vi=auto (or none) walks up to auto_walk_max_m, beyond that drives; walkLimit
	 * (metres) turns a longer walk into a drive.
	 */
	private void osmRoute(StubServer.Req r) throws IOException {
		double[] a = ContentApi.latLon(r.get("origin"));
		double[] b = ContentApi.latLon(r.get("destination"));
		if (a == null || b == null) {
			r.error(400, "origin and destination are lat,lon");
			return;
		}
		JsonObject osm = mNet.json.getAsJsonObject("osm");
		int m = mNet.walkMeters(a[0], a[1], b[0], b[1]);
		String vi = r.get("vi", "auto");
		int walkLimit = r.getInt("walkLimit", 0);
		String type = vi;
		if ("auto".equals(vi)) {
			type = m <= osm.get("auto_walk_max_m").getAsInt() ? "walk" : "car";
		}
		if ("walk".equals(type) && walkLimit > 0 && m > walkLimit) {
			type = "car";
		}
		double speed = osm.get(type + "_m_per_min").getAsDouble();
		JsonArray path = new JsonArray();
		double[][] corners = {a, {a[0], b[1]}, b};
		int steps = osm.get("points_per_side").getAsInt();
		for (int c = 0; c < 2; c++) {
			for (int i = 0; i < steps; i++) {
				JsonArray p = new JsonArray();
				p.add(corners[c][0] + (corners[c + 1][0] - corners[c][0]) * i / steps);
				p.add(corners[c][1] + (corners[c + 1][1] - corners[c][1]) * i / steps);
				path.add(p);
			}
		}
		JsonArray last = new JsonArray();
		last.add(b[0]);
		last.add(b[1]);
		path.add(last);
		JsonObject res = new JsonObject();
		res.addProperty("Type", type);
		res.addProperty("TotalDistanceMeter", m);
		res.addProperty("TotalTime", Math.max(1, (int) Math.ceil(m / speed)));
		res.addProperty("StraightLine", false);
		res.add("RoutePath", path);
		if ("car".equals(type)) {
			res.addProperty("TaxiFare", mNet.taxiFare(m));
		}
		r.json(res);
	}

	/** Stations and stops as landmarks (TransportItemDataJSONResult), with the usual filters. */
	private void landmarkTransport(StubServer.Req r) throws IOException {
		List<JsonObject> all = new ArrayList<>();
		for (Transit.Station s : mNet.stations) {
			JsonObject o = new JsonObject();
			o.addProperty("item_id", "T-" + s.id);
			o.add("item_name", s.json.get("name"));
			o.addProperty("yomi", s.yomi);
			JsonArray cat = new JsonArray();
			cat.add("Station".equals(s.type) ? "TRANSPORT_STATION" : "TRANSPORT_BUSSTOP");
			o.add("category_id", cat);
			o.addProperty("spot_position", s.lat + "," + s.lon);
			o.addProperty("upd_date", "");
			all.add(o);
		}
		List<JsonObject> list = ContentApi.filter(all, r);
		if (r.get("sort") != null) {
			ContentApi.sort(list, r.get("sort"));
		}
		r.json(ContentApi.wrap("TransportItemDataJSONResult", ContentApi.out(list, r)));
	}

	/**
	 * {"links":[{"name":station regex,"line_name","url","url_&lt;lang&gt;"}]}: every stop of every
	 * line, linking to the operator page of the stand-in.
	 */
	private void companyLinks(StubServer.Req r) throws IOException {
		JsonArray links = new JsonArray();
		for (Transit.Line l : mNet.lines) {
			for (Transit.Station s : l.stops) {
				JsonObject o = new JsonObject();
				o.addProperty("name", Pattern.quote(s.ja));
				o.addProperty("line_name", l.ja);
				String url = StubServer.BASE + "/page/company?agency=" + l.agency + "&station=" + encode(s.ja);
				o.addProperty("url", url);
				o.addProperty("url_" + Store.EN, url + "&lang=" + Store.EN);
				links.add(o);
			}
		}
		JsonObject res = new JsonObject();
		res.add("links", links);
		r.json(res);
	}

	// ---- suggest ---------------------------------------------------------------------------

	private static JsonObject suggestEntry(double lat, double lon, String type, JsonObject names) {
		JsonObject o = new JsonObject();
		o.addProperty("lat", String.valueOf(lat));
		o.addProperty("lng", String.valueOf(lon));
		o.addProperty("type", type);
		o.add("name", names);
		return o;
	}

	/**
	 * {"Tel","Landmarks","Station","Airport","Bus","SBA"}: entries whose names (any language or
	 * reading) hold keyword, or whose place lies within suggest_radius_m of latlng (nearest
	 * first). rmjrd=true keeps only stations and stops that lines serve. Tel holds the numbers
	 * that start with the keyword's digits.
	 */
	private void suggest(StubServer.Req r) throws IOException {
		String kw = r.get("keyword", "").toLowerCase();
		double[] at = ContentApi.latLon(r.get("latlng"));
		int radius = mNet.json.get("suggest_radius_m").getAsInt();
		boolean served = "true".equals(r.get("rmjrd"));
		List<JsonObject> stations = new ArrayList<>();
		List<JsonObject> buses = new ArrayList<>();
		List<JsonObject> airports = new ArrayList<>();
		List<JsonObject> landmarks = new ArrayList<>();
		List<JsonObject> tels = new ArrayList<>();
		for (Transit.Station s : mNet.stations) {
			if (served && mNet.linesAt(s).isEmpty()) continue;
			JsonObject e = suggestEntry(s.lat, s.lon, s.type, names(s.json.get("name"), s.yomi));
			("Station".equals(s.type) ? stations : buses).add(e);
		}
		for (JsonElement a : mNet.json.getAsJsonArray("airports")) {
			JsonObject o = a.getAsJsonObject();
			airports.add(suggestEntry(o.get("lat").getAsDouble(), o.get("lon").getAsDouble(), "Landmark", names(o.get("name"), o.get("yomi").getAsString())));
		}
		for (JsonObject o : ContentApi.items(mStore.data("landmarks"))) {
			double[] p = ContentApi.latLon(o.get("spot_position").getAsString());
			landmarks.add(suggestEntry(p[0], p[1], "Landmark", names(o.get("item_name"), o.get("yomi").getAsString())));
		}
		String digits = ContentApi.digits(kw);
		if (digits.length() >= 3) {
			for (JsonObject o : ContentApi.items(mStore.data("phones"))) {
				if (ContentApi.digits(o.get("_number").getAsString()).startsWith(digits)) {
					tels.add(suggestEntry(o.get("lat").getAsDouble(), o.get("lng").getAsDouble(), "Landmark", names(o.get("name"), o.get("name_kana").getAsString())));
				}
			}
		}
		JsonObject res = new JsonObject();
		res.add("Tel", pick(tels, "", null, radius));
		res.add("Landmarks", pick(landmarks, kw, at, radius));
		res.add("Station", pick(stations, kw, at, radius));
		res.add("Airport", pick(airports, kw, at, radius));
		res.add("Bus", pick(buses, kw, at, radius));
		List<JsonObject> sba = new ArrayList<>(stations);
		sba.addAll(buses);
		sba.addAll(airports);
		res.add("SBA", pick(sba, kw, at, radius));
		r.json(res);
	}

	private static JsonArray pick(List<JsonObject> list, String kw, double[] at, int radius) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : list) {
			if (!kw.isEmpty() && !Store.allText(o.get("name")).toLowerCase().contains(kw)) continue;
			if (at != null && Transit.meters(at[0], at[1], o.get("lat").getAsDouble(), o.get("lng").getAsDouble()) > radius) continue;
			out.add(o);
		}
		if (at != null) {
			out.sort(Comparator.comparingDouble(o -> Transit.meters(at[0], at[1], o.get("lat").getAsDouble(), o.get("lng").getAsDouble())));
		}
		JsonArray arr = new JsonArray();
		for (JsonObject o : out) {
			if (arr.size() < 30) arr.add(o);
		}
		return arr;
	}

	/** [{"i","t","la","ln","c"}] in lang, optionally only categories in categoryFillter. */
	private void suggestLandmarks(StubServer.Req r) throws IOException {
		List<String> cats = ContentApi.csv(r.get("categoryFillter"));
		JsonArray arr = new JsonArray();
		for (JsonObject o : ContentApi.items(mStore.data("landmarks"))) {
			if (!cats.isEmpty() && !ContentApi.hasAny(o, "category_id", cats)) continue;
			double[] p = ContentApi.latLon(o.get("spot_position").getAsString());
			StringBuilder c = new StringBuilder();
			for (JsonElement e : o.getAsJsonArray("category_id")) {
				c.append(c.length() == 0 ? "" : ",").append(e.getAsString());
			}
			JsonObject e = new JsonObject();
			e.add("i", o.get("item_id"));
			e.addProperty("t", Store.text(o.get("item_name"), r.get("lang", Store.JA)));
			e.addProperty("la", p[0]);
			e.addProperty("ln", p[1]);
			e.addProperty("c", c.toString());
			arr.add(e);
		}
		r.json(arr);
	}
}
