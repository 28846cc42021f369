/*
 * Runs NorikaeRouteFinder against the server and checks how its answer maps to results. finder
 * sets the fields the route screen would set, starts the server and calls load; times and Result
 * then read the results in the order they are held. Search times come from tomorrowAt, and the
 * expected strings build their day with the same format, so they match whatever day the tests run.
 * A departure search gives the trains first and the walk-only route last.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.lg.nagano.pref.naganonavi.AppHost;

/** The route finder's request to the transit API through Gateway, and how the answer maps to results. */
@RunWith(RobolectricTestRunner.class)
public class NorikaeRouteFinderTest {

	/**
	 * Shared static formatter, used only from the test thread.
	 */
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	/** A search as the route screen sets it up: the rail mode in the extra parameters, with the walk-only route. */
	private static NorikaeRouteFinder finder(WGSLatLon from, String ekiFrom, WGSLatLon to, String ekiTo, Calendar time, TimeType type) {
		Context context = RuntimeEnvironment.getApplication();
		NorikaeRouteFinder f = new NorikaeRouteFinder();
		f.mParamLatLngFrom = from;
		f.mParamEkiFrom = ekiFrom;
		f.mParamLatLngTo = to;
		f.mParamEkiTo = ekiTo;
		f.mParamTargetTime = time;
		f.mParamTimeType = type;
		// Only departure and arrival searches ask for the walk-only route; first-train and
		// last-train searches do not.
		f.mParamWithWalk = type == TimeType.DEPARTING || type == TimeType.ARRIVING;
		f.mParamRailModeDefaultNoSet = true;
		f.mParamMap = new HashMap<String, String>();
		// The rail mode goes into the extra parameters, taken from Gateway.metaDataValue.
		f.mParamMap.put("strRailMode", Gateway.metaDataValue(context));
		// The server must be running before load, which sends the request and reads the answer.
		AppHost.server();
		f.load(context);
		return f;
	}

	private static Calendar tomorrowAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// The day is added first, so Calendar carries over month ends: January 31 becomes February
		// 1. Seconds are kept from the present time.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	private static final WGSLatLon NAGANO = new WGSLatLon(36.6431, 138.1887);
	private static final WGSLatLon MATSUMOTO = new WGSLatLon(36.2309, 137.9645);

	/** "from - to" of each result's first leg, or of the walk. */
	private static List<String> times(NorikaeRouteFinder f) {
		Context context = RuntimeEnvironment.getApplication();
		List<String> res = new ArrayList<>();
		for (int i = 0; i < f.ResultCount(); i++) {
			JDSNorikaeRouteResult r = f.Result(context, i, false);
			// A walk-only result has no legs, so its start is read from timeOnlyWalkDeparting.
			res.add(r.IsWalkOnly ? "walk " + TIME.format(f.timeOnlyWalkDeparting) + " - " + TIME.format(r.ArrTime)
					: TIME.format(r.NorikaePath.getRoutes().get(0).getFromDateTime()) + " - " + TIME.format(r.ArrTime));
		}
		return res;
	}

	@Test
	public void stationSearchGivesTheTrainsAfterTheTimeThenTheWalk() {
		Calendar time = tomorrowAt(8, 35);
		String day = new SimpleDateFormat("yyyy/MM/dd").format(time.getTime());
		NorikaeRouteFinder f = finder(NAGANO, "長野", MATSUMOTO, "松本", time, TimeType.DEPARTING);
		// Trains leave hourly from 08:40; the walk leaves at the asked 08:35.
		assertEquals(Arrays.asList(day + " 08:40 - " + day + " 09:56", day + " 09:40 - " + day + " 10:56",
				day + " 10:40 - " + day + " 11:56", "walk " + day + " 08:35 - " + day + " 22:08"), times(f));

		JDSNorikaeRouteResult first = f.Result(RuntimeEnvironment.getApplication(), 0, true);
		// 76 minutes is 08:40 to 09:56.
		assertEquals(76, first.NorikaePath.getMinute());
		assertEquals(1170, first.NorikaePath.getFare());
		Route train = first.NorikaePath.getRoutes().get(0);
		assertEquals("JR篠ノ井線 松本行 長野-松本 1170円 icon 0", train.getRosenName() + " " + train.getDirectionName() + " "
				+ train.getFromEkiName() + "-" + train.getToEkiName() + " " + train.getRyoukin() + "円 icon " + train.getIconCode());
		// the stops come from the leg's ROUTE_EX, the line on the map through them
		assertEquals("長野,川中島,篠ノ井,姨捨,聖高原,明科,松本", train.getStationSequence());
		GpSetList line = first.GpSetLists.get(0);
		assertEquals(NorikaeRouteFinder.GpType.Rail, line.Type);
		// Seven points, one for each of the seven stops.
		assertEquals(7, line.GpSets.size());
		assertEquals("36.6431,138.1887", line.GpSets.get(0).LatLon.toString());
		assertEquals("松本", line.GpSets.get(6).Station);

		JDSNorikaeRouteResult walk = f.Result(RuntimeEnvironment.getApplication(), 3, true);
		assertTrue(walk.IsWalkOnly);
		// 813 minutes after 08:35 is 22:08, the walk's arrival above.
		assertEquals(813, walk.DurationMin);
		assertEquals(131, walk.DurationMinDrive);
	}

	@Test
	public void arrivalFirstAndLastTimesAndPassStationsGoToTheApi() {
		Calendar time = tomorrowAt(9, 30);
		String day = new SimpleDateFormat("yyyy/MM/dd").format(time.getTime());
		// the long walk leaves the day before
		String before = new SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
		// An arrival search lists the latest train first.
		assertEquals(Arrays.asList(day + " 07:40 - " + day + " 08:56", day + " 06:40 - " + day + " 07:56",
				day + " 05:40 - " + day + " 06:56", "walk " + before + " 19:57 - " + day + " 09:30"),
				times(finder(NAGANO, "長野", MATSUMOTO, "松本", time, TimeType.ARRIVING)));
		// the first trains of the day and the last that arrive, whatever the time
		assertEquals(day + " 05:40 - " + day + " 06:56", times(finder(NAGANO, "長野", MATSUMOTO, "松本", time, TimeType.FIRST)).get(0));
		assertEquals(day + " 22:40 - " + day + " 23:56", times(finder(NAGANO, "長野", MATSUMOTO, "松本", time, TimeType.LAST)).get(0));

		// Built by hand, with no time and no extra parameters, and with a pass station set.
		NorikaeRouteFinder f = new NorikaeRouteFinder();
		f.mParamLatLngFrom = NAGANO;
		f.mParamEkiFrom = "長野";
		f.mParamLatLngTo = MATSUMOTO;
		f.mParamEkiTo = "松本";
		f.mParamEkiPass1 = "善光寺大門(アルピコ交通)";
		// load reports false for this request and leaves no results.
		assertFalse(f.load(RuntimeEnvironment.getApplication()));
		assertEquals(0, f.ResultCount());
	}

	@Test
	public void pointsWithoutStationsWalkToAndFromTheNearbyStops() {
		// the prefectural office to Matsumoto castle
		NorikaeRouteFinder f = finder(new WGSLatLon(36.6513, 138.1810), "", new WGSLatLon(36.2386, 137.9689), "", tomorrowAt(8, 35), TimeType.DEPARTING);
		Path path = f.Result(RuntimeEnvironment.getApplication(), 0, true).NorikaePath;
		// The first leg boards at a bus stop near the office, not at a station.
		assertEquals("権堂入口(アルピコ交通)", path.getRoutes().get(0).getFromEkiName());
		assertEquals(17, path.getFirstWalkingDurationInMinutes());
		assertEquals(16, path.getLastWalkingDurationInMinutes());
		// The time before the first walk comes out as 09:03.
		assertEquals("09:03 - 11:12", new SimpleDateFormat("HH:mm").format(path.getTimeBeforeFirstWalk()) + " - "
				+ new SimpleDateFormat("HH:mm").format(f.Result(RuntimeEnvironment.getApplication(), 0, true).ArrTime));
	}
}
