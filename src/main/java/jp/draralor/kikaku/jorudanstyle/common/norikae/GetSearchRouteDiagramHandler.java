/*
 * Parses a route search XML response with SAX into Path objects, one per HYOUKA element, each with
 * its list of Route legs. Each leaf element's end tag stores its trimmed text in a tag field; the
 * closing HYOUKA or ROUTE element then copies those fields into a new Path or Route, and ROUTE_EX
 * and NORITSUGI merge extra values into a Route already built. Tag fields are never reset, so a
 * child missing from a later record keeps the previous record's value. getResultPaths must be
 * called after parsing ends to join routes to paths by route number.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.xml.sax.helpers.DefaultHandler;

public class GetSearchRouteDiagramHandler extends DefaultHandler {

    /**
     * Paths in the order their HYOUKA elements close; getResultPaths returns this same list.
     */
    private final List<Path> paths = new ArrayList<Path>();

    /**
     * Collects an element's text across characters calls; cleared at the end of every element.
     */
    private final StringBuilder sb = new StringBuilder();

    /**
     * Key that ties ROUTE, ROUTE_EX and NORITSUGI records to each other and to paths.
     */
    private int tagRouteNo;

    private int tagRouteCount;

    private int tagMinute;

    private int tagFare;

    private int tagIcon1;

    private int tagIcon2;

    private int tagIcon3;

    private int tagIcon4;

    private int tagIcon5;

    private int tagIcon6;

    private int tagIcon7;

    private int tagIcon8;

    private int tagDistance;

    private int tagFirstWalkingDurationInMinutes;

    private int tagLastWalkingDurationInMinutes;

    /**
     * Null when the element was empty or did not parse as a date.
     */
    private Date tagTimeBeforeFirstWalk;

    private Date tagTimeAfterLastWalk;

    private int tagLineNo;
    
    private int tagLineNoSub;

    private String tagRosenName;

    private String tagFromEkiName;

    private String tagToEkiName;

    private String tagAirLineName;

    private String tagRosenAdd;

    private String tagEkiAdd;

    private int tagLtdCd;

    private int tagKyori;

    private int tagJikan;

    private int tagMachijikan;

    private int tagNorikaejikan;

    private int tagSeatDiv;

    private String tagSeatFlag;

    private int tagRyoukin;

    private int tagTokkyuRyoukin;

    private int tagGreenRyoukin;

    private int tagShindaiRyoukin;

    private int tagIconCode;

    private int tagOufukuFlag;

    private int tagTokkyuFlag;

    private int tagUnchinFlag;

    private int tagRyoukinFlag;

    private int tagKisetuFlag;

    private int tagDiagramFlag;

    private int tagUseDiagramFlag;

    private String tagDiagramRosen;

    private String tagSelectLine;

    private int tagChangeDay;

    private String tagLineType;

    private int tagFromDiagramType;

    /**
     * -1 when FROMTIME was empty or not a number.
     */
    private int tagFromTime;

    private Date tagFromDateTime;

    private int tagToDiagramType;

    private int tagToTime;

    private Date tagToDateTime;

    private String tagLineName;

    private int tagSplitCount;

    private String tagAirKubun;

    private String tagAirUntin;

    private String tagKeiroDiv;

    private String tagKeiroName;

    private String tagFromPlatform;

    private String tagToPlatform;

    private String tagJosyaichi;

    /**
     * A single value: the last ROUTEDATA seen is copied to every path in getResultPaths.
     */
    private String tagRouteData;
    
    private String tagPlatformSequence;
    
    private String tagStationSequence;
    
    private int tagPreFareDelta;
    
    private int tagPostFareDelta;
    
    /**
     * Boxed, so it stays null until an ESTIMATE_TIME_FROM_DURATION element has been read.
     */
    private Integer tagEstimateTimeFromDuration;

    private String tagFromPlatformImmutableID;

    private String tagToPlatformImmutableID;

    private String tagRosenImmutableID;

    private String tagDirectionName;

    private String tagMetaStr;

    /**
     * Routes grouped by route number, each list in document order.
     */
    private final Map<Integer, List<Route>> routes = new HashMap<Integer, List<Route>>();

    /**
     * Shared by every date field; the pattern reads year/month/day then hours:minutes:seconds.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /* 空のデータは直前と同じデータという意味 */
    private int previousChangeDay;
    /**
     * Last non-empty route number, used when a ROUTENO element is empty.
     */
    private int previousRouteCount;
    private int previousLtdCd;

    @Override
    public void characters(char[] ch, int offset, int length) {
        // The parser may split one element's text over several calls, so pieces are appended;
        // whitespace before a child's start tag also lands here and is removed by trim.
        sb.append(new String(ch, offset, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // An empty ROUTENO repeats the last non-empty one: ROUTENO 3 followed by an empty ROUTENO
        // gives 3 again.
        if (qName.equals("ROUTENO")) {
            String sbStr = sb.toString().trim();
            if (!StringUtil.isEmpty(sbStr)) {
                tagRouteNo = Integer.parseInt(sbStr);
                previousRouteCount = tagRouteNo;
            } else {
                // 空のデータは直前と同じデータという意味
                tagRouteNo = previousRouteCount;
            }
        } else if (qName.equals("ROUTECOUNT")) {
            // Integer.parseInt throws NumberFormatException on empty or non-numeric text; it is
            // not caught here, so it leaves endElement and ends parsing.
            tagRouteCount = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("MINUTE")) {
            tagMinute = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("FARE")) {
            tagFare = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("ICON1")) {
            tagIcon1 = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("ICON2")) {
            tagIcon2 = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("ICON3")) {
            tagIcon3 = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("ICON4")) {
            tagIcon4 = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("ICON5")) {
            tagIcon5 = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("ICON6")) {
            tagIcon6 = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("ICON7")) {
            tagIcon7 = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("ICON8")) {
            tagIcon8 = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("DISTANCE")) {
            tagDistance = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("FIRST_WALKING_DURATION_IN_MINUTES")) {
            tagFirstWalkingDurationInMinutes = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("LAST_WALKING_DURATION_IN_MINUTES")) {
            tagLastWalkingDurationInMinutes = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("TIME_BEFORE_FIRST_WALK")) {
            // getDateFromString returns null for empty text, so an empty element clears the
            // previous value.
            tagTimeBeforeFirstWalk = getDateFromString(sb.toString().trim());
        } else if (qName.equals("TIME_AFTER_LAST_WALK")) {
            tagTimeAfterLastWalk = getDateFromString(sb.toString().trim());
        } else if (qName.equals("LINENO")) {
            tagLineNo = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("LINENOSUB")) {
            tagLineNoSub = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("ROSENNAME")) {
            tagRosenName = sb.toString().trim();
        } else if (qName.equals("FROMEKINAME")) {
            tagFromEkiName = sb.toString().trim();
        } else if (qName.equals("TOEKINAME")) {
            tagToEkiName = sb.toString().trim();
        } else if (qName.equals("AIRLINENAME")) {
            tagAirLineName = sb.toString().trim();
        } else if (qName.equals("ROSENADD")) {
            tagRosenAdd = sb.toString().trim();
        } else if (qName.equals("EKIADD")) {
            tagEkiAdd = sb.toString().trim();
        } else if (qName.equals("LTDCD")) {
            // Empty LTDCD carries the last non-empty value forward, the same way as ROUTENO.
            String sbStr = sb.toString().trim();
            if (!StringUtil.isEmpty(sbStr)) {
                tagLtdCd = Integer.parseInt(sbStr);
                previousLtdCd = tagLtdCd;
            } else {
                // 空のデータは直前と同じデータという意味
                tagLtdCd = previousLtdCd;
            }
        } else if (qName.equals("KYORI")) {
            tagKyori = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("JIKAN")) {
            tagJikan = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("MACHIJIKAN")) {
            tagMachijikan = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("NORIKAEJIKAN")) {
            tagNorikaejikan = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("SEATDIV")) {
            tagSeatDiv = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("SEATFLAG")) {
            tagSeatFlag = sb.toString().trim();
        } else if (qName.equals("RYOUKIN")) {
            tagRyoukin = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("TOKKYURYOUKIN")) {
            tagTokkyuRyoukin = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("GREENRYOUKIN")) {
            tagGreenRyoukin = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("SHINDAIRYOUKIN")) {
            tagShindaiRyoukin = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("ICONCODE")) {
            tagIconCode = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("OUFUKUFLAG")) {
            tagOufukuFlag = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("TOKKYUFLAG")) {
            tagTokkyuFlag = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("UNCHINFLAG")) {
            tagUnchinFlag = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("RYOUKINFLAG")) {
            tagRyoukinFlag = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("KISETUFLAG")) {
            tagKisetuFlag = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("DIAGRAMFLAG")) {
            tagDiagramFlag = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("USEDIAGRAMFLAG")) {
            tagUseDiagramFlag = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("DIAGRAMROSEN")) {
            tagDiagramRosen = sb.toString().trim();
        } else if (qName.equals("SELECTLINE")) {
            tagSelectLine = sb.toString().trim();
        } else if (qName.equals("CHANGEDAY")) {
            // Empty CHANGEDAY carries the last non-empty value forward, e.g. 1 then an empty
            // element gives 1.
            String sbStr = sb.toString().trim();
            if (!StringUtil.isEmpty(sbStr)) {
                tagChangeDay = Integer.parseInt(sbStr);
                previousChangeDay = tagChangeDay;
            } else {
                // 空のデータは直前と同じデータという意味
                tagChangeDay = previousChangeDay;
            }
        } else if (qName.equals("LINETYPE")) {
            tagLineType = sb.toString().trim();
        } else if (qName.equals("FROMDIAGRAMTYPE")) {
            tagFromDiagramType = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("FROMTIME")) {
            String sbStr = sb.toString().trim();
            // Set to -1 before parsing, so empty text or text like "abc" (logged) leaves -1
            // instead of throwing.
            tagFromTime = -1;
            if (!StringUtil.isEmpty(sbStr)) {
                try {
                    tagFromTime = Integer.parseInt(sbStr);
                } catch (NumberFormatException e) {
                    LogManager.e(e.getMessage());
                }
            }
        } else if (qName.equals("FROMDATETIME")) {
            String sbStr = sb.toString().trim();
            tagFromDateTime = getDateFromString(sbStr);
        } else if (qName.equals("TODIAGRAMTYPE")) {
            tagToDiagramType = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("TOTIME")) {
            String sbStr = sb.toString().trim();
            // Same rule as FROMTIME: empty or non-numeric text leaves -1.
            tagToTime = -1;
            if (!StringUtil.isEmpty(sbStr)) {
                try {
                    tagToTime = Integer.parseInt(sbStr);
                } catch (NumberFormatException e) {
                    LogManager.e(e.getMessage());
                }
            }
        } else if (qName.equals("TODATETIME")) {
            tagToDateTime = getDateFromString(sb.toString().trim());
        } else if (qName.equals("LINENAME")) {
            tagLineName = sb.toString().trim();
        } else if (qName.equals("LINETYPE")) {
            tagLineType = sb.toString().trim();
        } else if (qName.equals("SPLITCOUNT")) {
            tagSplitCount = Integer.parseInt(sb.toString().trim());
        } else if (qName.equals("AIRKUBUN")) {
            tagAirKubun = sb.toString().trim();
        } else if (qName.equals("AIRUNTIN")) {
            tagAirUntin = sb.toString().trim();
        } else if (qName.equals("KEIRODIV")) {
            tagKeiroDiv = sb.toString().trim();
        } else if (qName.equals("KEIRONAME")) {
            tagKeiroName = sb.toString().trim();
        } else if (qName.equals("FROMPLATFORM")) {
            tagFromPlatform = sb.toString().trim();
        } else if (qName.equals("TOPLATFORM")) {
            tagToPlatform = sb.toString().trim();
        } else if (qName.equals("JOSYAICHI")) {
            tagJosyaichi = sb.toString().trim();
        } else if (qName.equals("ROUTEDATA")) {
            // Overwritten by each ROUTEDATA element; only the last one survives.
            tagRouteData = sb.toString().trim();
        }
        else if (qName.equals("PLATFORM_SEQUENCE")) {
                tagPlatformSequence = sb.toString().trim();
        }
        else if (qName.equals("STATION_SEQUENCE")) {
                tagStationSequence = sb.toString().trim();
        }
        else if (qName.equals("PRE_FARE_DELTA")) {
            tagPreFareDelta = Integer.parseInt(sb.toString().trim());
        }
        else if (qName.equals("POST_FARE_DELTA")) {
            tagPostFareDelta = Integer.parseInt(sb.toString().trim());
        }
        else if (qName.equals("POST_FARE_DELTA")) {
            tagPostFareDelta = Integer.parseInt(sb.toString().trim());
        }
        else if (qName.equals("ESTIMATE_TIME_FROM_DURATION")) {
            // Boxed into the Integer field by autoboxing.
            tagEstimateTimeFromDuration = Integer.parseInt(sb.toString().trim());
        }
        else if (qName.equals("FROMPLATFORMIMMUTABLEID")) {
            tagFromPlatformImmutableID = sb.toString().trim();
        }
        else if (qName.equals("TOPLATFORMIMMUTABLEID")) {
            tagToPlatformImmutableID = sb.toString().trim();
        }
        else if (qName.equals("ROSENIMMUTABLEID")) {
            tagRosenImmutableID = sb.toString().trim();
        }
        else if (qName.equals("DIRECTIONNAME")) {
            tagDirectionName = sb.toString().trim();
        }
        else if (qName.equals("META")) {
            tagMetaStr = sb.toString().trim();
        }
        else if (qName.equals("HYOUKA")) {
            // A HYOUKA end tag snapshots the summary fields into a new Path; routes are attached
            // later in getResultPaths.
            Path h = new Path();
            h.setRouteNumber(tagRouteNo);
            h.setRouteCount(tagRouteCount);
            h.setMinute(tagMinute);
            h.setFare(tagFare);
            // Only the value 1 counts as set: 0 or 2 both give false.
            h.setIcon1(tagIcon1 == 1);
            h.setIcon2(tagIcon2 == 1);
            h.setIcon3(tagIcon3 == 1);
            h.setIcon4(tagIcon4 == 1);
            h.setIcon5(tagIcon5 == 1);
            h.setIcon6(tagIcon6 == 1);
            h.setIcon7(tagIcon7 == 1);
            h.setIcon8(tagIcon8 == 1);
            h.setDistance(tagDistance);
            h.setFirstWalkingDurationInMinutes(tagFirstWalkingDurationInMinutes);
            h.setLastWalkingDurationInMinutes(tagLastWalkingDurationInMinutes);
            h.setTimeBeforeFirstWalk(tagTimeBeforeFirstWalk);
            h.setTimeAfterLastWalk(tagTimeAfterLastWalk);
            paths.add(h);
        } else if (qName.equals("ROUTE")) {
            // A ROUTE end tag snapshots the leg fields, including carried-forward values from
            // earlier legs, into a new Route.
            Route r = new Route();
            r.setRouteNumber(tagRouteNo);
            r.setLineNo(tagLineNo);
            r.setLineNoSub(tagLineNoSub);
            r.setRosenName(tagRosenName);
            r.setFromEkiName(tagFromEkiName);
            r.setToEkiName(tagToEkiName);
            r.setAirLineName(tagAirLineName);
            r.setRosenAdd(tagRosenAdd);
            r.setEkiAdd(tagEkiAdd);
            r.setLtdCd(tagLtdCd);
            r.setKyori(tagKyori);
            r.setJikan(tagJikan);
            r.setMachiJikan(tagMachijikan);
            r.setNorikaeJikan(tagNorikaejikan);
            r.setSeatDiv(tagSeatDiv);
            r.setSeatFlag(tagSeatFlag);
            r.setRyoukin(tagRyoukin);
            r.setTokkyuRyoukin(tagTokkyuRyoukin);
            r.setGreenRyoukin(tagGreenRyoukin);
            r.setShindaiRyoukin(tagShindaiRyoukin);
            r.setIconCode(tagIconCode);
            r.setOufukuFlag(tagOufukuFlag);
            r.setTokkyuFlag(tagTokkyuFlag);
            r.setUnchinFlag(tagUnchinFlag);
            r.setRyoukinFlag(tagRyoukinFlag);
            r.setKisetuFlag(tagKisetuFlag);
            r.setDiagramFlag(tagDiagramFlag);
            r.setUseDiagramFlag(tagUseDiagramFlag);
            r.setDiagramRosen(tagDiagramRosen);
            r.setSelectLine(tagSelectLine);
            r.setChangeDay(tagChangeDay);
            r.setLineType(tagLineType);
            r.setFromDiagramType(tagFromDiagramType);
            r.setFromTime(tagFromTime);
            r.setFromDateTime(tagFromDateTime);
            r.setToDiagramType(tagToDiagramType);
            r.setToTime(tagToTime);
            r.setToDateTime(tagToDateTime);
            r.setLineName(tagLineName);
            r.setLineType(tagLineType);
            r.setSplitCount(tagSplitCount);
            r.setAirKubun(tagAirKubun);
            r.setAirUntin(tagAirUntin);
            r.setKeiroDiv(tagKeiroDiv);
            r.setKeiroName(tagKeiroName);
            r.setFromPlatform(tagFromPlatform);
            r.setToPlatform(tagToPlatform);
            r.setJosyaichi(tagJosyaichi);
            r.setEstimateTimeFromDuration(tagEstimateTimeFromDuration);
            r.setFromPlatformImmutableID(tagFromPlatformImmutableID);
            r.setToPlatformImmutableID(tagToPlatformImmutableID);
            r.setRosenImmutableID(tagRosenImmutableID);
            r.setDirectionName(tagDirectionName);
            r.setMetaStr(tagMetaStr);

            // The first route for a route number creates its list; later ones append, keeping
            // document order.
            List<Route> routes;
            if (this.routes.containsKey(r.getRouteNumber())) {
                routes = this.routes.get(r.getRouteNumber());
            } else {
                routes = new ArrayList<Route>();
                this.routes.put(r.getRouteNumber(), routes);
            }
            routes.add(r);
        }
        else if( qName.equals("ROUTE_EX") ){

            // Merges into a ROUTE that has already closed, matched on the current route number and
            // line number; if none matches, the element is ignored.
            List<Route> rs = this.routes.get(tagRouteNo);

            if(rs != null){

                // Only the first route with that line number is updated; break skips any later
                // duplicates.
                for (Route r : rs) {
                    if(r.getLineNo() == tagLineNo){
                        //既存のデータにこのroute_exのデータをマージ。
                        r.setPlatformSequence(tagPlatformSequence);
                        r.setStationSequence(tagStationSequence);

                        break;
                    }
                }
            }
        }
        else if( qName.equals("NORITSUGI") ){

            // Same lookup as ROUTE_EX, merging the fare deltas; the deltas are the last values
            // read, which may belong to an earlier record when this one lacks them.
            List<Route> rs = this.routes.get(tagRouteNo);

            if(rs != null){

                for (Route r : rs) {
                    if(r.getLineNo() == tagLineNo){
                        //既存のデータにこのノリツギのデータをマージ。
                        r.setPreFareDelta(tagPreFareDelta);
                        r.setPostFareDelta(tagPostFareDelta);
                        break;
                    }
                }
            }
        }



        // Clearing after every end tag, handled or not, keeps one element's text from leaking into
        // the next.
        sb.setLength(0);
    }

    /**
     * Attaches each path's route list by route number, null when no ROUTE had that number, plus
     * the shared route data; calling it again reassigns the same values.
     */
    public List<Path> getResultPaths() {
        for (Path h : paths) {
            final List<Route> routesForRouteNumber = routes.get(h.getRouteNumber());
            h.setRoutes(routesForRouteNumber);
            h.setRouteData(tagRouteData);
        }
        return paths;
    }

    /**
     * Returns null for null or empty text and for text that fails to parse, logging the parse
     * error.
     */
    public Date getDateFromString(String str) {
        Date ret = null;
        if (str == null || str.equals(""))
            return ret;
        try {
            ret = dateFormat.parse(str);
        } catch (ParseException e) {
            ret = null;
            LogManager.e(e.getMessage());
        }

        return ret;
    }
}
