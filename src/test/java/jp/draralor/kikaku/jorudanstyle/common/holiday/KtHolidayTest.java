/*
 * Checks KtHoliday.getHolidayName date by date: fixed days, Monday holidays, equinoxes, substitute
 * holidays, days between two holidays and years with special rules. Plain working days must give
 * null.
 */
package jp.draralor.kikaku.jorudanstyle.common.holiday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

public class KtHolidayTest {

	private static String name(int year, int month, int day) throws Exception {
		Calendar cal = Calendar.getInstance();
		// clear() drops the time fields and the current instant, so only the given date counts.
		cal.clear();
		// Months are one-based here; Calendar counts from zero, so (2026, 5, 6) becomes month 4.
		cal.set(year, month - 1, day);
		return KtHoliday.getHolidayName(cal);
	}

	@Test
	public void fixedDaysHappyMondaysAndEquinoxes() throws Exception {
		assertEquals("元日", name(2026, 1, 1));
		assertEquals("建国記念の日", name(2026, 2, 11));
		assertEquals("成人の日", name(2026, 1, 12));
		assertEquals("スポーツの日", name(2026, 10, 12));
		assertEquals("体育の日", name(2018, 10, 8));
		assertEquals("春分の日", name(2026, 3, 20));
		assertEquals("秋分の日", name(2026, 9, 23));
		assertNull(name(2026, 1, 2));
		assertNull(name(2026, 1, 5));
	}

	@Test
	public void substituteAndInBetweenHolidays() throws Exception {
		assertEquals("振替休日", name(2026, 5, 6));
		assertEquals("国民の休日", name(2026, 9, 22));
		assertEquals("国民の休日", name(2019, 4, 30));
		assertNull(name(2026, 5, 7));
	}

	@Test
	public void specialYears() throws Exception {
		assertEquals("天皇の即位の日", name(2019, 5, 1));
		assertEquals("海の日", name(2021, 7, 22));
		assertEquals("スポーツの日", name(2021, 7, 23));
		assertEquals("山の日", name(2021, 8, 8));
		assertEquals("振替休日", name(2021, 8, 9));
		assertNull(name(2021, 10, 11));
	}
}
