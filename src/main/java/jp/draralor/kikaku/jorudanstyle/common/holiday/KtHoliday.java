package jp.draralor.kikaku.jorudanstyle.common.holiday;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Japanese public holidays (国民の祝日), with substitute holidays (振替休日) and the days between two
 * holidays (国民の休日). The rules are those in force from 2000 on, including the one-off changes
 * of 2019 to 2021; the equinox formula holds up to 2099. Earlier years are not covered.
 */
public class KtHoliday {

    private KtHoliday() {
    }

    /**
     * Name of the holiday on the date of cal (its year, month and day fields).
     *
     * @return the holiday name, or null on a day that is not a holiday
     * @throws ParseException declared for callers; not thrown
     */
    public static String getHolidayName(Calendar cal) throws ParseException {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String name = nationalHolidayName(year, month, day);
        if (name != null) {
            return name;
        }
        if (isSubstituteHoliday(year, month, day)) {
            return "振替休日";
        }
        if (isCitizensHoliday(year, month, day)) {
            return "国民の休日";
        }
        return null;
    }

    /**
     * The holidays named by the Act on National Holidays, plus the one-off days of 2019.
     */
    private static String nationalHolidayName(int year, int month, int day) {
        switch (month) {
            case 1:
                if (day == 1) {
                    return "元日";
                }
                if (day == nthMonday(year, 1, 2)) {
                    return "成人の日";
                }
                break;
            case 2:
                if (day == 11) {
                    return "建国記念の日";
                }
                if (day == 23 && year >= 2020) {
                    return "天皇誕生日";
                }
                break;
            case 3:
                if (day == vernalEquinoxDay(year)) {
                    return "春分の日";
                }
                break;
            case 4:
                if (day == 29) {
                    return (year >= 2007) ? "昭和の日" : "みどりの日";
                }
                break;
            case 5:
                if (day == 1 && year == 2019) {
                    return "天皇の即位の日";
                }
                if (day == 3) {
                    return "憲法記念日";
                }
                if (day == 4 && year >= 2007) {
                    return "みどりの日";
                }
                if (day == 5) {
                    return "こどもの日";
                }
                break;
            case 7:
                if (day == marineDay(year)) {
                    return "海の日";
                }
                if (year == 2020 && day == 24 || year == 2021 && day == 23) {
                    return "スポーツの日";
                }
                break;
            case 8:
                if (year >= 2016 && day == mountainDay(year)) {
                    return "山の日";
                }
                break;
            case 9:
                if (day == respectForTheAgedDay(year)) {
                    return "敬老の日";
                }
                if (day == autumnalEquinoxDay(year)) {
                    return "秋分の日";
                }
                break;
            case 10:
                // 2020 and 2021 moved the day to July.
                if (year != 2020 && year != 2021 && day == nthMonday(year, 10, 2)) {
                    return (year >= 2020) ? "スポーツの日" : "体育の日";
                }
                if (day == 22 && year == 2019) {
                    return "即位礼正殿の儀の行われる日";
                }
                break;
            case 11:
                if (day == 3) {
                    return "文化の日";
                }
                if (day == 23) {
                    return "勤労感謝の日";
                }
                break;
            case 12:
                if (day == 23 && year <= 2018) {
                    return "天皇誕生日";
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * A holiday on a Sunday moves to the next day that is not a holiday (from 2007; before that,
     * only to the Monday).
     */
    private static boolean isSubstituteHoliday(int year, int month, int day) {
        Calendar cal = new GregorianCalendar(year, month - 1, day);
        if (year < 2007) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            return cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && isNationalHoliday(cal);
        }
        while (true) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            if (!isNationalHoliday(cal)) {
                return false;
            }
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                return true;
            }
        }
    }

    /**
     * A day between two holidays is a rest day (before 2007 not on a Sunday). Called only for days
     * that are neither a holiday nor a substitute holiday.
     */
    private static boolean isCitizensHoliday(int year, int month, int day) {
        Calendar cal = new GregorianCalendar(year, month - 1, day);
        if (year < 2007 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return false;
        }
        Calendar prev = (Calendar) cal.clone();
        prev.add(Calendar.DAY_OF_MONTH, -1);
        Calendar next = (Calendar) cal.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        return isNationalHoliday(prev) && isNationalHoliday(next);
    }

    private static boolean isNationalHoliday(Calendar cal) {
        return nationalHolidayName(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)) != null;
    }

    private static int marineDay(int year) {
        if (year == 2020) {
            return 23;
        }
        if (year == 2021) {
            return 22;
        }
        if (year <= 2002) {
            return 20;
        }
        return nthMonday(year, 7, 3);
    }

    private static int mountainDay(int year) {
        if (year == 2020) {
            return 10;
        }
        if (year == 2021) {
            return 8;
        }
        return 11;
    }

    private static int respectForTheAgedDay(int year) {
        if (year <= 2002) {
            return 15;
        }
        return nthMonday(year, 9, 3);
    }

    /**
     * Usual approximation, valid 1980 to 2099.
     */
    private static int vernalEquinoxDay(int year) {
        return (int) (20.8431 + 0.242194 * (year - 1980)) - (year - 1980) / 4;
    }

    /**
     * Usual approximation, valid 1980 to 2099.
     */
    private static int autumnalEquinoxDay(int year) {
        return (int) (23.2488 + 0.242194 * (year - 1980)) - (year - 1980) / 4;
    }

    /**
     * Day of month of the nth Monday of the month (month 1 to 12).
     */
    private static int nthMonday(int year, int month, int nth) {
        Calendar cal = new GregorianCalendar(year, month - 1, 1);
        int first = cal.get(Calendar.DAY_OF_WEEK);
        int firstMonday = 1 + (Calendar.MONDAY - first + 7) % 7;
        return firstMonday + (nth - 1) * 7;
    }
}
