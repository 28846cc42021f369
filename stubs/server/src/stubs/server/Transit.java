/*
 * Stand-in for the app's servers: the small transit network behind the route search and
 * timetable answers (stations, lines with a first train, a last train and an interval, walking
 * links, fares from distance). Not a real route engine. Not part of the app.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The network from data/transit.json and the route finding over it. Times are minutes after midnight. */
final class Transit {

	static final class Station {
		String id;
		String ja;
		String yomi;
		/** "Station" or "Busstop" */
		String type;
		double lat;
		double lon;
		JsonObject json;
	}

	static final class Line {
		String id;
		int no;
		String agency;
		String ja;
		int icon;
		JsonObject json;
		final List<Station> stops = new ArrayList<>();
		final List<Double> km = new ArrayList<>();
		final List<Integer> min = new ArrayList<>();
		final List<Dir> dirs = new ArrayList<>();
	}

	/** Direction 0 runs in stop order, direction 1 backwards. */
	static final class Dir {
		Line line;
		int index;
		int first;
		int last;
		int interval;

		int size() {
			return line.stops.size();
		}

		Station stop(int k) {
			return line.stops.get(index == 0 ? k : size() - 1 - k);
		}

		int indexOf(Station s) {
			for (int k = 0; k < size(); k++) {
				if (stop(k) == s) {
					return k;
				}
			}
			return -1;
		}

		/** Minutes from the first stop of this direction to stop k. */
		int offset(int k) {
			List<Integer> m = line.min;
			return index == 0 ? m.get(k) - m.get(0) : m.get(size() - 1) - m.get(size() - 1 - k);
		}

		double km(int a, int b) {
			List<Double> d = line.km;
			int ia = index == 0 ? a : size() - 1 - a;
			int ib = index == 0 ? b : size() - 1 - b;
			return Math.abs(d.get(ib) - d.get(ia));
		}

		/** Departure times from the first stop. */
		List<Integer> starts() {
			List<Integer> list = new ArrayList<>();
			for (int t = first; t <= last; t += interval) {
				list.add(t);
			}
			return list;
		}

		Station terminal() {
			return stop(size() - 1);
		}

		/** Trip id, e.g. "shinonoi-0-0540". */
		String trip(int start) {
			return line.id + "-" + index + "-" + String.format("%02d%02d", start / 60, start % 60);
		}
	}

	/** A ride (dir != null) or a walk between two stations. Scheduled times are filled by schedule. */
	static final class Leg {
		Dir dir;
		int from;
		int to;
		Station a;
		Station b;
		int walkMin;
		int walkM;
		int start;
		int dep;
		int arr;
		int wait;

		Leg copy() {
			Leg l = new Leg();
			l.dir = dir;
			l.from = from;
			l.to = to;
			l.a = a;
			l.b = b;
			l.walkMin = walkMin;
			l.walkM = walkM;
			return l;
		}

		boolean ride() {
			return dir != null;
		}
	}

	/** One candidate: the walk to the first station, the legs, the walk from the last one. */
	static final class Itin {
		int firstWalk;
		int firstWalkM;
		int lastWalk;
		int lastWalkM;
		/** The first (last) walk is a taxi ride from (to) the point. */
		boolean firstTaxi;
		boolean lastTaxi;
		List<Leg> legs = new ArrayList<>();

		int begin() {
			return legs.get(0).dep - firstWalk;
		}

		int end() {
			return legs.get(legs.size() - 1).arr + lastWalk;
		}

		int rides() {
			int n = 0;
			for (Leg l : legs) {
				if (l.ride()) n++;
			}
			return n;
		}

		String key() {
			StringBuilder sb = new StringBuilder();
			for (Leg l : legs) {
				sb.append(l.ride() ? l.dir.trip(l.start) : "walk").append(':').append(l.a.id).append('>').append(l.b.id).append(' ');
			}
			return sb.toString();
		}
	}

	/** A possible start or end: a station and the walk (or taxi ride) to/from it. */
	static final class End {
		final Station st;
		final int min;
		final int m;
		final boolean taxi;

		End(Station st, int min, int m) {
			this(st, min, m, false);
		}

		End(Station st, int min, int m, boolean taxi) {
			this.st = st;
			this.min = min;
			this.m = m;
			this.taxi = taxi;
		}
	}

	final JsonObject json;
	final List<Station> stations = new ArrayList<>();
	final Map<String, Station> byId = new LinkedHashMap<>();
	final List<Line> lines = new ArrayList<>();
	private final List<Station[]> mTransfers = new ArrayList<>();

	Transit(Store store) {
		json = store.object("transit");
		for (JsonElement e : json.getAsJsonArray("stations")) {
			JsonObject o = e.getAsJsonObject();
			Station s = new Station();
			s.id = o.get("id").getAsString();
			s.ja = Store.text(o.get("name"), Store.JA);
			s.yomi = o.get("yomi").getAsString();
			s.type = o.get("type").getAsString();
			s.lat = o.get("lat").getAsDouble();
			s.lon = o.get("lon").getAsDouble();
			s.json = o;
			stations.add(s);
			byId.put(s.id, s);
		}
		for (JsonElement e : json.getAsJsonArray("lines")) {
			JsonObject o = e.getAsJsonObject();
			Line l = new Line();
			l.id = o.get("id").getAsString();
			l.no = lines.size() + 1;
			l.agency = o.get("agency").getAsString();
			l.ja = Store.text(o.get("name"), Store.JA);
			l.icon = o.get("icon").getAsInt();
			l.json = o;
			for (JsonElement st : o.getAsJsonArray("stops")) {
				JsonObject so = st.getAsJsonObject();
				l.stops.add(byId.get(so.get("station").getAsString()));
				l.km.add(so.get("km").getAsDouble());
				l.min.add(so.get("min").getAsInt());
			}
			JsonArray dirs = o.getAsJsonArray("directions");
			for (int i = 0; i < dirs.size(); i++) {
				JsonObject d = dirs.get(i).getAsJsonObject();
				Dir dir = new Dir();
				dir.line = l;
				dir.index = i;
				dir.first = hm(d.get("first").getAsString());
				dir.last = hm(d.get("last").getAsString());
				dir.interval = d.get("interval").getAsInt();
				l.dirs.add(dir);
			}
			lines.add(l);
		}
		for (JsonElement e : json.getAsJsonArray("transfers")) {
			JsonObject o = e.getAsJsonObject();
			mTransfers.add(new Station[] {byId.get(o.get("a").getAsString()), byId.get(o.get("b").getAsString())});
		}
	}

	static int hm(String s) {
		String[] p = s.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	static double meters(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	JsonObject walk() {
		return json.getAsJsonObject("walk");
	}

	/** Walking metres along streets: the straight distance times the detour factor. */
	int walkMeters(double lat1, double lon1, double lat2, double lon2) {
		return (int) Math.round(meters(lat1, lon1, lat2, lon2) * walk().get("detour").getAsDouble());
	}

	int walkMinutes(int m) {
		return Math.max(1, (int) Math.ceil(m / walk().get("m_per_min").getAsDouble()));
	}

	/** A station by its Japanese name, with or without a trailing 駅. */
	Station byName(String name) {
		if (name == null) {
			return null;
		}
		String n = name.trim();
		for (Station s : stations) {
			if (s.ja.equals(n) || (s.ja + "駅").equals(n)) {
				return s;
			}
		}
		return null;
	}

	Line lineByName(String name) {
		for (Line l : lines) {
			if (l.ja.equals(name) || l.id.equals(name)) {
				return l;
			}
		}
		return null;
	}

	List<Line> linesAt(Station s) {
		List<Line> list = new ArrayList<>();
		for (Line l : lines) {
			if (l.stops.contains(s)) {
				list.add(l);
			}
		}
		return list;
	}

	/** Stations within radius metres of a point, nearest first (at most three). */
	List<End> near(double lat, double lon, int radius) {
		List<End> list = new ArrayList<>();
		for (Station s : stations) {
			if (meters(lat, lon, s.lat, s.lon) <= radius) {
				int m = walkMeters(lat, lon, s.lat, s.lon);
				list.add(new End(s, walkMinutes(m), m));
			}
		}
		list.sort(Comparator.comparingInt(e -> e.m));
		return list.size() > 3 ? list.subList(0, 3) : list;
	}

	/** The nearest station within taxi reach of a point, joined by a taxi ride (null when none). */
	End taxi(double lat, double lon) {
		JsonObject osm = json.getAsJsonObject("osm");
		End best = null;
		for (Station s : stations) {
			if (meters(lat, lon, s.lat, s.lon) <= osm.get("taxi_radius_m").getAsInt()) {
				int m = walkMeters(lat, lon, s.lat, s.lon);
				if (best == null || m < best.m) {
					best = new End(s, Math.max(1, (int) Math.ceil(m / osm.get("car_m_per_min").getAsDouble())), m, true);
				}
			}
		}
		return best;
	}

	/** Taxi fare for a drive of m metres: the base fare, then a step per step_m. */
	int taxiFare(int m) {
		JsonObject taxi = json.getAsJsonObject("osm").getAsJsonObject("taxi");
		int over = Math.max(0, m - taxi.get("base_m").getAsInt());
		int steps = (over + taxi.get("step_m").getAsInt() - 1) / taxi.get("step_m").getAsInt();
		return taxi.get("base_yen").getAsInt() + steps * taxi.get("step_yen").getAsInt();
	}

	/** Fare for one ride: the JR table by distance, or the bus base plus a per-km part. */
	int fare(Line line, double km) {
		JsonObject f = json.getAsJsonObject("fares").getAsJsonObject(line.json.get("fare").getAsString());
		int whole = (int) Math.ceil(km);
		if (f.has("table")) {
			JsonArray table = f.getAsJsonArray("table");
			for (JsonElement row : table) {
				if (whole <= row.getAsJsonArray().get(0).getAsInt()) {
					return row.getAsJsonArray().get(1).getAsInt();
				}
			}
			return table.get(table.size() - 1).getAsJsonArray().get(1).getAsInt();
		}
		int yen = f.get("base").getAsInt() + f.get("per_km").getAsInt() * Math.max(0, whole - 1);
		return (yen + 9) / 10 * 10;
	}

	/** One departure of a trip from a station. */
	static final class Departure {
		final Dir dir;
		final int start;
		final int k;

		Departure(Dir dir, int start, int k) {
			this.dir = dir;
			this.start = start;
			this.k = k;
		}

		int dep() {
			return start + dir.offset(k);
		}
	}

	/** Every departure of the day from a station (trips ending there left out), by time. */
	List<Departure> departures(Station s) {
		List<Departure> list = new ArrayList<>();
		for (Line l : lines) {
			for (Dir d : l.dirs) {
				int k = d.indexOf(s);
				if (k < 0 || k == d.size() - 1) continue;
				for (int start : d.starts()) {
					list.add(new Departure(d, start, k));
				}
			}
		}
		list.sort(Comparator.comparingInt(Departure::dep));
		return list;
	}

	/** Japanese (or lang) words built from the formats in transit.json "words". */
	String word(String key, String lang, String arg) {
		return Store.text(json.getAsJsonObject("words").get(key), lang).replace("{0}", arg);
	}

	/** "長野方面" style name of a direction. */
	String direction(Dir d, String lang) {
		return word("direction", lang, Store.text(d.terminal().json.get("name"), lang));
	}

	/** "松本行" style name of a direction. */
	String bound(Dir d, String lang) {
		return word("bound", lang, Store.text(d.terminal().json.get("name"), lang));
	}

	/** Platform of a direction: direction 0 uses 1, direction 1 uses 2. */
	String platform(Dir d, String lang) {
		return Store.text(d.line.json.get("platform"), lang).replace("{0}", String.valueOf(d.index + 1));
	}

	// ---- route finding ---------------------------------------------------------------------

	/**
	 * Candidates from a start to an end (each a few stations with walks), passing every station
	 * in pass, scheduled from minute t (departing at or after t, or with arriving true arriving
	 * at or before t). Each way is tried for its next three departures (or last three arrivals);
	 * a candidate that leaves earlier and arrives no sooner than another is dropped. Best first,
	 * at most max_results.
	 */
	List<Itin> search(List<End> starts, List<End> ends, List<Station> pass, int t, boolean arriving) {
		List<Itin> found = new ArrayList<>();
		for (End s : starts) {
			Set<Station> seen = new HashSet<>();
			seen.add(s.st);
			walkGraph(s, s.st, ends, new ArrayList<>(), seen, new HashSet<>(), found);
		}
		Map<String, Itin> all = new LinkedHashMap<>();
		for (Itin it : found) {
			if (!passes(it, pass)) continue;
			int at = t;
			for (int n = 0; n < 3; n++) {
				Itin sch = arriving ? scheduleArriving(it, at) : scheduleDeparting(it, at);
				if (sch == null) break;
				// tighten: the same arrival with the latest start, or the same start with the earliest arrival
				Itin tight = arriving ? scheduleDeparting(it, sch.begin()) : scheduleArriving(it, sch.end());
				if (tight != null && (arriving ? tight.end() <= t : tight.begin() >= t)) {
					sch = tight;
				}
				all.putIfAbsent(sch.key(), sch);
				at = arriving ? sch.end() - 1 : sch.begin() + 1;
			}
		}
		List<Itin> list = new ArrayList<>();
		for (Itin a : all.values()) {
			boolean dominated = false;
			for (Itin b : all.values()) {
				if (b != a && b.begin() >= a.begin() && b.end() <= a.end()
						&& (b.begin() > a.begin() || b.end() < a.end() || b.rides() < a.rides())) {
					dominated = true;
					break;
				}
			}
			if (!dominated) {
				list.add(a);
			}
		}
		if (arriving) {
			list.sort(Comparator.comparingInt((Itin i) -> -i.begin()).thenComparingInt(Itin::end).thenComparingInt(Itin::rides));
		} else {
			list.sort(Comparator.comparingInt(Itin::end).thenComparingInt(i -> -i.begin()).thenComparingInt(Itin::rides));
		}
		int max = json.get("max_results").getAsInt();
		return list.size() > max ? list.subList(0, max) : list;
	}

	/**
	 * Depth-first over rides (each line once, at most three) and walking transfers: after a
	 * ride, or first from a named station; never two in a row, never last.
	 */
	private void walkGraph(End start, Station cur, List<End> ends, List<Leg> legs, Set<Station> seen, Set<Line> used, List<Itin> out) {
		boolean lastRide = !legs.isEmpty() && legs.get(legs.size() - 1).ride();
		if (lastRide) {
			for (End e : ends) {
				if (e.st == cur) {
					Itin it = new Itin();
					it.firstWalk = start.min;
					it.firstWalkM = start.m;
					it.lastWalk = e.min;
					it.lastWalkM = e.m;
					it.firstTaxi = start.taxi;
					it.lastTaxi = e.taxi;
					for (Leg l : legs) {
						it.legs.add(l.copy());
					}
					out.add(it);
					return;
				}
			}
		}
		int rides = 0;
		for (Leg l : legs) {
			if (l.ride()) rides++;
		}
		if (rides >= 3) {
			return;
		}
		for (Line line : lines) {
			if (used.contains(line)) continue;
			for (Dir d : line.dirs) {
				int k = d.indexOf(cur);
				if (k < 0) continue;
				for (int j = k + 1; j < d.size(); j++) {
					Station next = d.stop(j);
					if (seen.contains(next)) continue;
					Leg leg = new Leg();
					leg.dir = d;
					leg.from = k;
					leg.to = j;
					leg.a = cur;
					leg.b = next;
					legs.add(leg);
					seen.add(next);
					used.add(line);
					walkGraph(start, next, ends, legs, seen, used, out);
					used.remove(line);
					seen.remove(next);
					legs.remove(legs.size() - 1);
				}
			}
		}
		if (lastRide || (legs.isEmpty() && start.min == 0)) {
			for (Station[] t : mTransfers) {
				Station other = t[0] == cur ? t[1] : t[1] == cur ? t[0] : null;
				if (other == null || seen.contains(other)) continue;
				Leg leg = new Leg();
				leg.a = cur;
				leg.b = other;
				leg.walkM = walkMeters(cur.lat, cur.lon, other.lat, other.lon);
				leg.walkMin = walkMinutes(leg.walkM) + walk().get("transfer_min").getAsInt();
				legs.add(leg);
				seen.add(other);
				walkGraph(start, other, ends, legs, seen, used, out);
				seen.remove(other);
				legs.remove(legs.size() - 1);
			}
		}
	}

	/** Every station the candidate stops at or passes. */
	static List<Station> stationsOf(Itin it) {
		List<Station> list = new ArrayList<>();
		for (Leg l : it.legs) {
			if (l.ride()) {
				for (int k = l.from; k <= l.to; k++) {
					list.add(l.dir.stop(k));
				}
			} else {
				list.add(l.a);
				list.add(l.b);
			}
		}
		return list;
	}

	private static boolean passes(Itin it, List<Station> pass) {
		return stationsOf(it).containsAll(pass);
	}

	private static Itin fresh(Itin it) {
		Itin c = new Itin();
		c.firstWalk = it.firstWalk;
		c.firstWalkM = it.firstWalkM;
		c.lastWalk = it.lastWalk;
		c.lastWalkM = it.lastWalkM;
		c.firstTaxi = it.firstTaxi;
		c.lastTaxi = it.lastTaxi;
		for (Leg l : it.legs) {
			c.legs.add(l.copy());
		}
		return c;
	}

	/** Takes the first trip that can be caught on each ride, leaving at t or later (on the next day past the last). */
	private static Itin scheduleDeparting(Itin template, int t) {
		Itin it = fresh(template);
		int ready = t + it.firstWalk;
		boolean first = true;
		for (Leg l : it.legs) {
			if (!l.ride()) {
				l.dep = ready;
				l.arr = ready + l.walkMin;
				ready = l.arr;
				continue;
			}
			int off = l.dir.offset(l.from);
			// after the day's last trip come the next day's
			List<Integer> today = l.dir.starts();
			List<Integer> starts = new ArrayList<>(today);
			for (int start : today) {
				starts.add(start + 1440);
			}
			int i = 0;
			while (i < starts.size() && starts.get(i) + off < ready) i++;
			if (i >= starts.size()) {
				return null;
			}
			l.start = starts.get(i);
			l.dep = l.start + off;
			l.arr = l.start + l.dir.offset(l.to);
			l.wait = first ? 0 : l.dep - ready;
			first = false;
			ready = l.arr;
		}
		return it;
	}

	/** Takes the last trip that still arrives in time on each ride, working back from t. */
	private static Itin scheduleArriving(Itin template, int t) {
		Itin it = fresh(template);
		int deadline = t - it.lastWalk;
		for (int n = it.legs.size() - 1; n >= 0; n--) {
			Leg l = it.legs.get(n);
			if (!l.ride()) {
				l.arr = deadline;
				l.dep = deadline - l.walkMin;
				deadline = l.dep;
				continue;
			}
			int off = l.dir.offset(l.to);
			List<Integer> starts = l.dir.starts();
			int i = starts.size() - 1;
			while (i >= 0 && starts.get(i) + off > deadline) i--;
			if (i < 0) {
				return null;
			}
			l.start = starts.get(i);
			l.dep = l.start + l.dir.offset(l.from);
			l.arr = l.start + off;
			deadline = l.dep;
		}
		// walks start on arrival; the wait is spent at the next stop
		Leg prev = null;
		for (Leg l : it.legs) {
			if (!l.ride() && prev != null) {
				l.dep = prev.arr;
				l.arr = l.dep + l.walkMin;
			}
			l.wait = prev == null || !l.ride() ? 0 : l.dep - prev.arr;
			prev = l;
		}
		return it;
	}
}
