/*
 * Binds the rows of a route-detail list: transfer or stop points, ride or walk legs between them,
 * and up to three trailing rows for a taxi deep link, a ten-minute earlier or later search shift,
 * and a footer. getItemViewType picks each row's kind from its distance to the end of the list
 * and, for the other rows, from the item's pointType. getView then calls a per-kind method that
 * inflates a layout only when no recycled view is given, followed by setters that first reset that
 * view and then fill it from the NorikaeDetailData at the same position. The row count is the list
 * size, so the list's last entries must occupy the trailing row positions. Most taps are forwarded
 * to the APPRouteAdapterInterface observer, while the taxi and bicycle rows start another app or a
 * web page themselves.
 */
package jp.lg.nagano.pref.naganonavi.routemap.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailData;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailUtil;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.company_link.CompanyLinkData;
import jp.draralor.kikaku.jorudanstyle.common.company_link.CompanyLinkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSNodeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.common.APPCommonUtil;
import jp.lg.nagano.pref.naganonavi.routemap.APPRouteMapActivity;

/**
 * getCount and getItem come from ArrayAdapter and read the list given to the constructor, so every
 * position rule below is measured against that list's size.
 */
public class APPRouteAdapter extends ArrayAdapter<NorikaeDetailData> {

    /**
     * The same list object handed to the superclass. JapanTaxiIsEnable and JapanTaxiURL scan it
     * whole, including the entries at the trailing row positions.
     */
    private List<NorikaeDetailData> mArray;

    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Receives row actions such as timetable, landmark, time shift, transfer-guide and
     * company-link taps. Every click handler checks it for null first, so a null observer only
     * turns those taps into no-ops.
     */
    private APPRouteAdapterInterface mObserver;
    /**
     * Supplies the search's time type, which decides whether the time-change row exists, and the
     * destination coordinate for the landmark action. It is also passed to
     * NorikaeDetailUtil.TimeViewType to decide which times are shown.
     */
    private NorikaeRouteFinder mRouteLoader;

    /**
     * The ordinals of these constants are the view type ids returned to the list, so
     * getViewTypeCount must stay equal to the number of constants.
     */
    private enum Type {
        Point,
        Pass,
        Footer,
        JapanTaxi,
        TimeChange
    }

    /**
     * Takes the list by reference, so later changes to it show up in the rows after the adapter is
     * notified. observer may be null.
     */
    public APPRouteAdapter(Activity activity, APPRouteAdapterInterface observer, int textViewResourceId, List<NorikaeDetailData> objects, NorikaeRouteFinder routeLoader) {
        super(activity, textViewResourceId, objects);

        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mObserver = observer;
        mRouteLoader = routeLoader;
        mArray = objects;
    }

    @Override
    public int getViewTypeCount() {
        // Five constants give five types with ids 0 to 4. The list reuses a convertView only for a
        // row of the same id, which lets each inflate method skip inflating when convertView is
        // non-null.
        return Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        int ret;

        final NorikaeDetailData item = getItem(position);

        // The trailing rows are counted back from the end, and the taxi test runs first. With a
        // taxi leg present and time change enabled in a list of 8, position 5 is JapanTaxi, 6 is
        // TimeChange and 7 is Footer. With a taxi leg but no time change, position 6 is JapanTaxi.
        // With time change but no taxi leg, 6 is TimeChange. In every case the last position is
        // the Footer.
        if (APPRouteAdapter.JapanTaxiIsEnable(mArray) && ((TimeChangeIsEnable(mRouteLoader) && position == getCount() - 3) ||
                (!TimeChangeIsEnable(mRouteLoader) && position == getCount() - 2))) {
            /* Japan Taxi */
            ret = Type.JapanTaxi.ordinal();
        } else if (TimeChangeIsEnable(mRouteLoader) && position == getCount() - 2) {
            /* Time Change */
            ret = Type.TimeChange.ordinal();
        } else if (position == getCount() - 1) {
            /* Footer */
            ret = Type.Footer.ordinal();
        } else {
            // Only the NorikaePoint and PassPoint point types are mapped, to the Point and Pass
            // layouts.
            HashMap<NorikaeDetailData.NorikaeDetailItemPointType,Type> map = new HashMap<NorikaeDetailData.NorikaeDetailItemPointType,Type>() {{
                put(NorikaeDetailData.NorikaeDetailItemPointType.NorikaePoint, Type.Point);
                put(NorikaeDetailData.NorikaeDetailItemPointType.PassPoint, Type.Pass);
            }};
            /* Point or Pass */
            ret = map.get(item.pointType).ordinal();
        }

        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // The enum is indexed by the ordinal, so this turns the id from getItemViewType back into
        // a Type.
        final Type type = Type.values()[getItemViewType(position)];

        // Exactly one of these branches runs for a row. The setters after each GetView call rely
        // on the view already having the layout for that type, whether it was recycled or just
        // inflated.
        if (type == Type.JapanTaxi) {
            view = JapanTaxiGetView(position, view);
            JapanTaxiSetAccessory(position, view);
        }
        if (type == Type.TimeChange) {
            view = TimeChangeGetView(position, view);
            TimeChangeSetAccessory(position, view);
        }
        if (type == Type.Footer) {
            view = FooterGetView(position, view);
        }
        if (type == Type.Point) {
            view = PointGetView(position, view);
            PointSetTime(position, view);
            PointSetLine(position, view);
            PointSetName(position, view);
            PointSetAccessory(position, view);
        }
        if (type == Type.Pass) {
            view = PassGetView(position, view);
            PassSetTime(position, view);
            PassSetLine(position, view);
            PassSetIcon(position, view);
            PassSetName(position, view);
            PassSetAccessory(position, view);
        }

        return view;
    }

    /* Time Change Layout */
    public static boolean TimeChangeIsEnable(final NorikaeRouteFinder routeFinder) {

        // The time-change row exists for every time type except FIRST and LAST, so for instance a
        // departure-time search shows it.
        final TimeType[] timeType = {TimeType.FIRST,TimeType.LAST};
        final List<TimeType> list = Arrays.asList(timeType);
        return !list.contains(routeFinder.mParamTimeType);
    }

    private View TimeChangeGetView(int position, View view) {

        if (view == null) {
            // Inflated only when the list has no recycled view of this type. A recycled one
            // already holds this layout and is reused as it is.
            view = mInflater.inflate(R.layout.app_list_item_route_timechange, null);
        }
        return view;
    }

    private void TimeChangeSetAccessory(int position, View view) {

        // Rebuilds the rounded background of the earlier-search button on every bind, with white
        // as the normal colour, the select colour when pressed, a border width of 2 and a gray
        // border.
        UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.layout_prev),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                UIUtil.CournerRadius(),
                2,
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_gray));
        ((JDSTextView) view.findViewById(R.id.textview_prev)).setText(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.min_before).replace("%1", "10"));
        // Reports a shift of -10 to the observer. The label above is built by putting the same 10
        // into the string's %1 placeholder, so the two values must be changed together.
        view.findViewById(R.id.layout_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mObserver != null && mObserver instanceof APPRouteAdapterInterface) {
                    mObserver.onClickTimeChange(-10);
                }
            }
        });

        UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.layout_next),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_white),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                UIUtil.CournerRadius(),
                2,
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_gray));
        ((JDSTextView) view.findViewById(R.id.textview_next)).setText(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.min_later).replace("%1", "10"));
        // Same as the earlier button, but reports +10 under the min_later label.
        view.findViewById(R.id.layout_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mObserver != null && mObserver instanceof APPRouteAdapterInterface) {
                    mObserver.onClickTimeChange(10);
                }
            }
        });
    }

    /* Japan Taxi Layout */
    public static boolean JapanTaxiIsEnable(List<NorikaeDetailData> array) {

        // Returns true as soon as any entry's arrival or departure ride type maps to Taxi, and
        // false for an empty list. getItemViewType calls it on every row, so each call is a linear
        // scan of the list.
        boolean ret = false;

        for (int i = 0; i < array.size(); i ++) {
            final NorikaeDetailData elm = array.get(i);
            final APPCommonUtil.TransportationType transTypeArr = APPCommonUtil.NorikaeRideType2TransportationType(elm.rideTypeArr);
            final APPCommonUtil.TransportationType transTypeDep = APPCommonUtil.NorikaeRideType2TransportationType(elm.rideTypeDep);
            if (transTypeArr == APPCommonUtil.TransportationType.Taxi ||
                transTypeDep == APPCommonUtil.TransportationType.Taxi) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    private View JapanTaxiGetView(int position, View view) {

        if (view == null) {
            view = mInflater.inflate(R.layout.app_list_item_route_japan_taxi, null);
        }
        return view;
    }

    private void JapanTaxiSetAccessory(int position, View view) {

        // The button background uses the main app colour, with a select variant when pressed and
        // no border.
        UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.layout_button),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_main),
                JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_main_select),
                UIUtil.CournerRadius(),
                0,
                0);
        view.findViewById(R.id.layout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built at tap time from the current list. An empty result, when the
                // start or goal of the taxi leg cannot be located, makes the tap do nothing.
                String urlStr = JapanTaxiURL(mArray);
                if (!StringUtil.isEmpty(urlStr)) {
                    try {
                        final Uri uri = Uri.parse(urlStr);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mActivity.startActivity(intent);
                    } catch (Exception exp) {
                        // Reached when starting the view intent fails, for instance when nothing
                        // on the device handles the URL scheme. A fixed web page then opens
                        // through CommonActivity.launchWebBrowser, so the activity given to the
                        // adapter must be a CommonActivity for this fallback.
                        exp.printStackTrace();
                        final String url = "https://app.adjust.com/c03ka6l";
                        ((CommonActivity)mActivity).launchWebBrowser(url);
                    }
                }
            }
        });

    }

    private String JapanTaxiURL(List<NorikaeDetailData> array) {

        // The start and goal coordinates persist across all rows of the loop. They are only read
        // after the loop, so whichever row last sets them decides the URL.
        WGSLatLon latLngStart = null;
        WGSLatLon latLngGoal = null;
        final java.util.ArrayList<LandmarkData> landmarks = JDSLandmarkMapActivity.mLandmarks;

        for (int i = 0; i < array.size(); i ++) {
            final NorikaeDetailData elm = array.get(i);
            final APPCommonUtil.TransportationType transTypeArr = APPCommonUtil.NorikaeRideType2TransportationType(elm.rideTypeArr);
            // The non-localized names are preferred for matching against the node cache, with the
            // displayed name used when they are empty.
            String nameNoLocalized = elm.ekiDepNoLocalize;
            if (StringUtil.isEmpty(nameNoLocalized)) {
                nameNoLocalized = elm.ekiDep;
            }

            final APPCommonUtil.TransportationType transTypeDep = APPCommonUtil.NorikaeRideType2TransportationType(elm.rideTypeDep);
            String nameNoLocalizedArr = elm.ekiArrNoLocalize;
            if (StringUtil.isEmpty(nameNoLocalizedArr)) {
                nameNoLocalizedArr = elm.ekiArr;
            }

            /* 出発側 */
            if (transTypeDep == APPCommonUtil.TransportationType.Taxi &&
                elm.pointType == NorikaeDetailData.NorikaeDetailItemPointType.NorikaePoint) {
                /* node cache */
                final java.util.ArrayList<RMNode> nodeArray = JDSNodeDataManager.getInstance().NodeCache();
                // This lookup runs for every taxi-departure point, even when a start is already
                // known, so a later match here replaces an earlier start. The landmark and
                // fixed-label fallbacks below only fill a start that is still null.
                for (final RMNode node : nodeArray) {
                    if (StringUtil.isEqualIgnoreCase(nameNoLocalized, node.nameForRouteSearch)) {
                        latLngStart = node.coord;
                        break;
                    }
                }

                /* find landmark by non-localized name */
                if (latLngStart == null) {
                    // Landmark titles are compared with the raw non-localized name, not the name
                    // with the fallback applied, and then with the displayed name in the next
                    // loop.
                    for (final LandmarkData node : landmarks) {
                        if (StringUtil.isEqualIgnoreCase(elm.ekiDepNoLocalize, node.Title)) {
                            latLngStart = node.LatLon;
                            break;
                        }
                    }
                }

                /* find landmark by name */
                if (latLngStart == null) {
                    for (final LandmarkData node : landmarks) {
                        if (StringUtil.isEqualIgnoreCase(elm.ekiDep, node.Title)) {
                            latLngStart = node.LatLon;
                            break;
                        }
                    }
                }

                /* 現在地 */
                if (latLngStart == null && StringUtil.isEqualIgnoreCase(elm.ekiDep, mActivity.getString(R.string.common_mypos))) {
                    // A departure shown under the current-position label, or under the
                    // marker-position label below, takes the route map's start coordinate, since
                    // such a point has no node or landmark entry.
                    latLngStart = APPRouteMapActivity.startLatLng;
                }

                /* 出発地 */
                if (latLngStart == null && StringUtil.isEqualIgnoreCase(elm.ekiDep, mActivity.getString(R.string.norikae_marker_position))) {
                    latLngStart = APPRouteMapActivity.startLatLng;
                }
            }

            /* 到着側 */
            if (transTypeArr == APPCommonUtil.TransportationType.Taxi &&
                elm.pointType == NorikaeDetailData.NorikaeDetailItemPointType.NorikaePoint) {
                /* node cache */
                final java.util.ArrayList<RMNode> nodeArray = JDSNodeDataManager.getInstance().NodeCache();
                // Arrival works like departure, but it checks the row's arrival ride type and
                // writes the goal coordinate.
                for (final RMNode node : nodeArray) {
                    if (StringUtil.isEqualIgnoreCase(nameNoLocalizedArr, node.nameForRouteSearch)) {
                        latLngGoal = node.coord;
                        break;
                    }
                }

                /* find landmark by non-localized name */
                if (latLngGoal == null) {
                    for (final LandmarkData node : landmarks) {
                        if (StringUtil.isEqualIgnoreCase(elm.ekiArrNoLocalize, node.Title)) {
                            latLngGoal = node.LatLon;
                            break;
                        }
                    }
                }

                /* find landmark by name */
                if (latLngGoal == null) {
                    for (final LandmarkData node : landmarks) {
                        if (StringUtil.isEqualIgnoreCase(elm.ekiArr, node.Title)) {
                            latLngGoal = node.LatLon;
                            break;
                        }
                    }
                }

                /* 到着地 */
                if (latLngGoal == null && StringUtil.isEqualIgnoreCase(elm.ekiArr, mActivity.getString(R.string.norikae_marker_position))) {
                    // Only the marker-position label is checked for the arrival side. It maps to
                    // the route map's goal coordinate.
                    latLngGoal = APPRouteMapActivity.goalLatLng;
                }
            }
        }

        // An empty string is the no-URL signal tested in the click handler. It is returned when
        // either end of the taxi leg is still unknown.
        if (latLngStart == null) {
            return "";
        }
        if (latLngGoal == null) {
            return "";
        }

        // Locale.US keeps the decimal point a dot whatever the device language, and %f prints six
        // decimals, so a latitude of 36.5 becomes 36.500000.
        final String format = String.format(Locale.US, "japantaxi://open?lat=%f&lng=%f&dlat=%f&dlng=%f&rf=%s",
                latLngStart.Lat,
                latLngStart.Lon,
                latLngGoal.Lat,
                latLngGoal.Lon,
                CommonUtil.getRequestParamAppID(JDSApplicationManager.getInstance().getApplicationContext()));
        return format;
    }

    /* Footer Layout */
    private View FooterGetView(int position, View view) {

        if (view == null) {
            view = mInflater.inflate(R.layout.app_list_item_route_footer, null);
        }

        return view;
    }

    /* Point Layout */
    private View PointGetView(int position, View view) {

        if (view == null) {
            view = mInflater.inflate(R.layout.app_list_item_route_point, null);
        }
        return view;
    }

    /**
     * The arrival time is shown on the first line and the departure time on the second, each gated
     * by the item's time and by the TimeViewType that NorikaeDetailUtil computes for this
     * position.
     */
    private void PointSetTime(int position, View view) {

        // All three views are hidden first because a recycled row may still show the times of
        // another item.
        view.findViewById(R.id.textview_time_1).setVisibility(View.GONE);
        view.findViewById(R.id.textview_time_2).setVisibility(View.GONE);
        view.findViewById(R.id.space_time).setVisibility(View.GONE);

        final NorikaeDetailUtil.TimeViewType timeViewType = NorikaeDetailUtil.TimeViewType(position, mRouteLoader, this);
        final NorikaeDetailData item = getItem(position);
        // HH is the 24-hour field, so a departure at 9:05 pm prints as 21:05 followed by the
        // localized departure word.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

        if (item.arrTime != null && (timeViewType == NorikaeDetailUtil.TimeViewType.Allow || timeViewType == NorikaeDetailUtil.TimeViewType.AllowArrive)) {
            view.findViewById(R.id.textview_time_1).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.textview_time_1)).setText(String.format("%s %s", dateFormat.format(item.arrTime), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.arrive)));
        }

        if (item.depTime != null && (timeViewType == NorikaeDetailUtil.TimeViewType.Allow || timeViewType == NorikaeDetailUtil.TimeViewType.AllowDeparture)) {
            view.findViewById(R.id.textview_time_2).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.textview_time_2)).setText(String.format("%s %s", dateFormat.format(item.depTime), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.depature)));
        }

        // The spacer between the two times appears only when both are visible.
        if (view.findViewById(R.id.textview_time_1).getVisibility() != View.GONE && view.findViewById(R.id.textview_time_2).getVisibility() != View.GONE) {
            view.findViewById(R.id.space_time).setVisibility(View.VISIBLE);
        }
    }

    private void PointSetLine(int position, View view) {

        // The top segment shows the leg arriving at this point and the bottom segment the leg
        // leaving it. Both are hidden first and reappear only for a known transport type.
        view.findViewById(R.id.layout_line_top).setVisibility(View.GONE);
        view.findViewById(R.id.layout_line_bottom).setVisibility(View.GONE);

        final NorikaeDetailData item = getItem(position);
        final APPCommonUtil.TransportationType transTypeArr = APPCommonUtil.NorikaeRideType2TransportationType(item.rideTypeArr);
        final APPCommonUtil.TransportationType transTypeDep = APPCommonUtil.NorikaeRideType2TransportationType(item.rideTypeDep);

        // The inner circle is painted white on every bind, and the coloured outer circle below is
        // only repainted when the segment is shown.
        UIUtil.ViewSetBackgroundDrawableOval(view.findViewById(R.id.view_line_top_circle),
                view.getResources().getColor(R.color.color_white),
                view.getResources().getColor(R.color.color_white));

        if (transTypeArr != APPCommonUtil.TransportationType.Unknown) {
            view.findViewById(R.id.layout_line_top).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line_top_bg).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line_top_bg).setBackgroundColor(APPCommonUtil.TransportationTypeColorMap().get(transTypeArr));
            // Walk and Taxi legs keep their coloured circle but drop the solid bar, unlike rail
            // and bus legs.
            if (transTypeArr == APPCommonUtil.TransportationType.Walk || transTypeArr == APPCommonUtil.TransportationType.Taxi) {
                view.findViewById(R.id.view_line_top_bg).setVisibility(View.GONE);
            }

            UIUtil.ViewSetBackgroundDrawableOval(view.findViewById(R.id.view_line_top_bg_circle),
                    APPCommonUtil.TransportationTypeColorMap().get(transTypeArr),
                    APPCommonUtil.TransportationTypeColorMap().get(transTypeArr));
        }

        UIUtil.ViewSetBackgroundDrawableOval(view.findViewById(R.id.view_line_bottom_circle),
                view.getResources().getColor(R.color.color_white),
                view.getResources().getColor(R.color.color_white));

        // Mirrors the top segment for the departing leg, using the departure ride type.
        if (transTypeDep != APPCommonUtil.TransportationType.Unknown) {
            view.findViewById(R.id.layout_line_bottom).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line_bottom_bg).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line_bottom_bg).setBackgroundColor(APPCommonUtil.TransportationTypeColorMap().get(transTypeDep));
            if (transTypeDep == APPCommonUtil.TransportationType.Walk || transTypeDep == APPCommonUtil.TransportationType.Taxi) {
                view.findViewById(R.id.view_line_bottom_bg).setVisibility(View.GONE);
            }

            UIUtil.ViewSetBackgroundDrawableOval(view.findViewById(R.id.view_line_bottom_bg_circle),
                    APPCommonUtil.TransportationTypeColorMap().get(transTypeDep),
                    APPCommonUtil.TransportationTypeColorMap().get(transTypeDep));
        }
    }

    private void PointSetName(int position, View view) {

        // Both name views start hidden but link-clickable, so a recycled row never keeps an old
        // name visible.
        view.findViewById(R.id.textview_name_1).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.textview_name_1)).setLinksClickable(true);

        view.findViewById(R.id.textview_name_2).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.textview_name_2)).setLinksClickable(true);

        view.findViewById(R.id.space_name).setVisibility(View.GONE);

        final NorikaeDetailData item = getItem(position);
        NorikaeDetailData itemPrev = null;
        // The previous row is passed on so that a company link can also match on the line name of
        // the leg arriving from before. It stays null for the first row.
        if (position > 0) {
            itemPrev = getItem(position - 1);
        }

        // When arrival and departure names are equal and non-empty, the point shows a single name
        // on the first line and the second stays hidden.
        if (!StringUtil.isEmpty(item.ekiArr) && StringUtil.isEqual(item.ekiArr, item.ekiDep)) {
            view.findViewById(R.id.textview_name_1).setVisibility(View.VISIBLE);

            // With the bus-platform build option on, a bus arrival with a platform value shows the
            // name followed by the translated platform as plain text. Otherwise the name gets
            // company link spans, and LinkMovementMethod is what lets those ClickableSpans receive
            // taps.
            if (JDSBuildConfig.isEnableRouteDetailBusPlatform() && item.rideTypeArr == NorikaeDetailData.NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(item.toPlatform)){
                String str = String.format("%s %s", item.ekiArr, JDSTranslateDataManager.getInstance().localizedString(item.toPlatform));
                ((TextView)view.findViewById(R.id.textview_name_1)).setText(str);
            } else {
                final java.util.ArrayList<CompanyLinkData> array = CompanyLinkDataManager.getInstance().array();
                final SpannableString ss = createSpannableString(item.ekiArr, item.ekiArrNoLocalize, item, itemPrev, array);
                ((TextView) view.findViewById(R.id.textview_name_1)).setText(ss);
                ((TextView) view.findViewById(R.id.textview_name_1)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            // Different names give two lines, the arrival on the first and the departure on the
            // second, each only when non-null.
            if (item.ekiArr != null) {
                view.findViewById(R.id.textview_name_1).setVisibility(View.VISIBLE);
                if (JDSBuildConfig.isEnableRouteDetailBusPlatform() && item.rideTypeArr == NorikaeDetailData.NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(item.toPlatform)){
                    String str = String.format("%s %s", item.ekiArr, JDSTranslateDataManager.getInstance().localizedString(item.toPlatform));
                    ((TextView)view.findViewById(R.id.textview_name_1)).setText(str);
                } else {
                    final java.util.ArrayList<CompanyLinkData> array = CompanyLinkDataManager.getInstance().array();
                    final SpannableString ss = createSpannableString(item.ekiArr, item.ekiArrNoLocalize, item, itemPrev, array);
                    ((TextView) view.findViewById(R.id.textview_name_1)).setText(ss);
                    ((TextView) view.findViewById(R.id.textview_name_1)).setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            if (item.ekiDep != null) {
                view.findViewById(R.id.textview_name_2).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.textview_name_2)).setText(item.ekiDep);
                // The plain text set just above is always replaced by one of the two branches,
                // with the departing leg's bus type and fromPlatform used here.
                if (JDSBuildConfig.isEnableRouteDetailBusPlatform() && item.rideTypeDep == NorikaeDetailData.NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(item.fromPlatform)){
                    String str = String.format("%s %s", item.ekiDep, JDSTranslateDataManager.getInstance().localizedString(item.fromPlatform));
                    ((TextView)view.findViewById(R.id.textview_name_2)).setText(str);
                } else {
                    final java.util.ArrayList<CompanyLinkData> array = CompanyLinkDataManager.getInstance().array();
                    final SpannableString ss = createSpannableString(item.ekiDep, item.ekiDepNoLocalize, item, itemPrev, array);
                    ((TextView) view.findViewById(R.id.textview_name_2)).setText(ss);
                    ((TextView) view.findViewById(R.id.textview_name_2)).setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

        // The name spacer shows only when both lines are visible, that is, in the two-name case
        // with both names present.
        if (view.findViewById(R.id.textview_name_1).getVisibility() != View.GONE && view.findViewById(R.id.textview_name_2).getVisibility() != View.GONE) {
            view.findViewById(R.id.space_name).setVisibility(View.VISIBLE);
        }
    }

    private void PointSetAccessory(int position, View view) {

        // Resets every optional accessory, including the row's own click listener and
        // clickability, because a recycled view may carry the landmark or bicycle listener of
        // another row. The buttons also stop taking the row's pressed state.
        view.findViewById(R.id.textview_accessory_info_1).setVisibility(View.GONE);
        view.findViewById(R.id.textview_accessory_info_1).setDuplicateParentStateEnabled(false);

        view.findViewById(R.id.textview_accessory_info_2).setVisibility(View.GONE);
        view.findViewById(R.id.textview_accessory_info_2).setDuplicateParentStateEnabled(false);

        view.findViewById(R.id.space_accessory_info).setVisibility(View.GONE);
        view.findViewById(R.id.layout_landmark).setVisibility(View.GONE);
        view.findViewById(R.id.layout_bicycle).setVisibility(View.GONE);
        view.setOnClickListener(null);
        view.setClickable(false);

        // Both round accessory icons are repainted green, with the select colour when pressed, on
        // every bind.
        UIUtil.ViewSetBackgroundDrawableOval(view.findViewById(R.id.view_landmark),
                view.getResources().getColor(R.color.app_color_green),
                view.getResources().getColor(R.color.color_select));
        UIUtil.ViewSetBackgroundDrawableOval(view.findViewById(R.id.view_bicycle),
                view.getResources().getColor(R.color.app_color_green),
                view.getResources().getColor(R.color.color_select));

        final NorikaeDetailData item = getItem(position);
        final APPCommonUtil.TransportationType transTypeArr = APPCommonUtil.NorikaeRideType2TransportationType(item.rideTypeArr);
        final APPCommonUtil.TransportationType transTypeDep = APPCommonUtil.NorikaeRideType2TransportationType(item.rideTypeDep);

        // The row three from the end, which is the last route point when exactly two trailing rows
        // follow it, gets the landmark accessory unless it is reached by bus or station. Tapping
        // anywhere on the row sends the search's destination coordinate to the observer.
        if (position == (getCount() - 3) && transTypeArr != APPCommonUtil.TransportationType.Bus && transTypeArr != APPCommonUtil.TransportationType.Station) {
            view.findViewById(R.id.layout_landmark).setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                if (mObserver != null && mObserver instanceof APPRouteAdapterInterface) {
                    mObserver.onClickAccessoryLandmark(mRouteLoader.mParamLatLngTo);
                }
                }
            });
        } else {
            // For a same-name point, the one timetable button uses the departing leg's type and
            // non-localized name with hasKeito true. It only appears when the arrival is by
            // station or bus.
            if (!StringUtil.isEmpty(item.ekiArr) && StringUtil.isEqual(item.ekiArr, item.ekiDep)) {
                if (transTypeArr == APPCommonUtil.TransportationType.Station || transTypeArr == APPCommonUtil.TransportationType.Bus) {
                    PointSetAccessory(position, (TextView)view.findViewById(R.id.textview_accessory_info_1), transTypeDep, item.ekiDepNoLocalize, item, true);
                }
            } else {
                if (transTypeArr == APPCommonUtil.TransportationType.Station || transTypeArr == APPCommonUtil.TransportationType.Bus) {
                    // Different names give up to two timetable buttons: the arrival one with
                    // hasKeito false and the departure one with hasKeito true. Each appears only
                    // for a Station or Bus leg.
                    PointSetAccessory(position, (TextView)view.findViewById(R.id.textview_accessory_info_1), transTypeArr, item.ekiArrNoLocalize, item, false);
                }

                if (transTypeDep == APPCommonUtil.TransportationType.Station || transTypeDep == APPCommonUtil.TransportationType.Bus) {
                    PointSetAccessory(position, (TextView)view.findViewById(R.id.textview_accessory_info_2), transTypeDep, item.ekiDepNoLocalize, item, true);
                }

                if (view.findViewById(R.id.textview_accessory_info_1).getVisibility() != View.GONE && view.findViewById(R.id.textview_accessory_info_2).getVisibility() != View.GONE) {
                    view.findViewById(R.id.space_accessory_info).setVisibility(View.VISIBLE);
                }
            }

            // The first row, when not reached by bus or station and with the route map's
            // dispHelloCycle flag set, shows the bicycle accessory. Tapping the row opens the app
            // with the package name given in the code.
            if (position == 0 && transTypeArr != APPCommonUtil.TransportationType.Bus && transTypeArr != APPCommonUtil.TransportationType.Station) {
                if (APPRouteMapActivity.dispHelloCycle) {
                    view.findViewById(R.id.layout_bicycle).setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
// ハローサイクリングのパッケージ名 "jp.hellocycling.hellocycling" を指定して、Activityを起動
                                final Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage("jp.hellocycling.hellocycling");
                                // Any exception from starting the launch intent, which the package
                                // manager provides only for an installed package, leads to the web
                                // page below through CommonActivity.launchWebBrowser.
                                mActivity.startActivity(intent);
                            } catch (Exception exp) {
                                exp.printStackTrace();
                                final String url = "https://www.hellocycling.jp/app/i?utm_source=shinnshuu";
                                ((CommonActivity) mActivity).launchWebBrowser(url);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the timetable button in the colour mapped to the leg's transport type. The tap passes
     * the type, the non-localized name, the item and the hasKeito flag to the observer unchanged,
     * all captured when the row is bound.
     */
    private void PointSetAccessory(int position, final TextView textView, final APPCommonUtil.TransportationType type, final String nameNoLocalize, final NorikaeDetailData data, final boolean hasKeito) {

        textView.setVisibility(View.VISIBLE);
        textView.setText(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));

        UIUtil.ViewSetBackgroundDrawableCornerRadius(textView,
                APPCommonUtil.TransportationTypeColorMap().get(type),
                textView.getResources().getColor(R.color.color_select),
                UIUtil.CournerRadius(),
                0,
                0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mObserver != null && mObserver instanceof APPRouteAdapterInterface) {
                    mObserver.onClickAccessory(type, nameNoLocalize, data, hasKeito);
                }
            }
        });
    }

    /* Pass Layout */
    private View PassGetView(int position, View view) {

        if (view == null) {
            view = mInflater.inflate(R.layout.app_list_item_route_pass, null);
        }
        return view;
    }

    private void PassSetTime(int position, View view) {

        // A pass row shows the leg's duration only when it is positive and the TimeViewType is
        // exactly Allow, so a 12-minute leg reads 12 followed by the minute string.
        view.findViewById(R.id.textview_time).setVisibility(View.GONE);

        final NorikaeDetailUtil.TimeViewType timeViewType = NorikaeDetailUtil.TimeViewType(position, mRouteLoader, this);
        final NorikaeDetailData item = getItem(position);

        if (item.durationMin > 0 && timeViewType == NorikaeDetailUtil.TimeViewType.Allow) {
            view.findViewById(R.id.textview_time).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.textview_time)).setText(String.format("%d%s", item.durationMin, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_min)));
        }
    }

    private void PassSetLine(int position, View view) {

        // Rail and bus legs are drawn as a solid bar in the type's colour, and every other
        // departing type as a column of eight gray dots.
        view.findViewById(R.id.view_line).setVisibility(View.GONE);
        view.findViewById(R.id.layout_line_dot).setVisibility(View.GONE);

        // All eight dot ids are repainted gray on each bind, whether or not the dot column ends up
        // visible.
        final java.util.ArrayList<Integer> dots = new java.util.ArrayList<Integer>(){{
            add(R.id.view_line_dot_1);
            add(R.id.view_line_dot_2);
            add(R.id.view_line_dot_3);
            add(R.id.view_line_dot_4);
            add(R.id.view_line_dot_5);
            add(R.id.view_line_dot_6);
            add(R.id.view_line_dot_7);
            add(R.id.view_line_dot_8);
        }};
        for (final Integer elm : dots) {
            UIUtil.ViewSetBackgroundDrawableOval(view.findViewById(elm),
                    view.getResources().getColor(R.color.app_color_gray),
                    view.getResources().getColor(R.color.app_color_gray));
        }

        final NorikaeDetailData item = getItem(position);
        final APPCommonUtil.TransportationType transTypeDep = APPCommonUtil.NorikaeRideType2TransportationType(item.rideTypeDep);

        if (transTypeDep == APPCommonUtil.TransportationType.Station || transTypeDep == APPCommonUtil.TransportationType.Bus) {
            view.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_line).setBackgroundColor(APPCommonUtil.TransportationTypeColorMap().get(transTypeDep));
        } else {
            view.findViewById(R.id.layout_line_dot).setVisibility(View.VISIBLE);
        }
    }

    private void PassSetIcon(int position, View view) {

        final NorikaeDetailData item = getItem(position);
        final APPCommonUtil.TransportationType transTypeDep = APPCommonUtil.NorikaeRideType2TransportationType(item.rideTypeDep);

        // Maps the departing leg's transport type to its icon drawable. Only Station, Bus, Walk
        // and Taxi have entries.
        final HashMap<APPCommonUtil.TransportationType, Integer> map = new HashMap<APPCommonUtil.TransportationType, Integer>(){{
            put(APPCommonUtil.TransportationType.Station,R.drawable.ico_route_station);
            put(APPCommonUtil.TransportationType.Bus,R.drawable.ico_route_bus);
            put(APPCommonUtil.TransportationType.Walk,R.drawable.ico_route_walk);
            put(APPCommonUtil.TransportationType.Taxi,R.drawable.ico_route_taxi);
        }};
        ((ImageView)view.findViewById(R.id.imageview_icon)).setImageResource(map.get(transTypeDep));
    }

    private void PassSetName(int position, View view) {

        // The plain name view is made visible and the transfer-guide button hidden first, undoing
        // any state left by a recycled row.
        view.findViewById(R.id.textview_name).setVisibility(View.VISIBLE);

        view.findViewById(R.id.layout_norikae_annai).setVisibility(View.GONE);

        final NorikaeDetailData item = getItem(position);
        NorikaeDetailData itemPrev = null;
        if (position > 0) {
            itemPrev = getItem(position - 1);
        }

        // The label is the line type and line name joined by a space, so a line type "Express"
        // with name "X Line" gives "Express X Line".
        String name = item.lineName;
        if (!StringUtil.isEmpty(item.lineType)) {
            name = String.format("%s %s", item.lineType, name);
        }

        // When the previous row is marked as through service, the through-train suffix is appended
        // to this leg's label.
        if (itemPrev != null && itemPrev.isThrough) {
            name = String.format("%s%s", name, getContext().getString(R.string.through_train));
        }

        // A taxi leg with no line label, under the taxi-fare build option, shows a tappable fare
        // link built as an HTML anchor, and LinkMovementMethod makes the anchor open its URL.
        if(StringUtil.isEmpty(name) && item.isOSMTaxi && JDSBuildConfig.isEnableTaxiFareLink()){
            ((TextView) view.findViewById(R.id.textview_name)).setLinksClickable(true);
            final String html = String.format("<a href=\"%s\">%s</a>", getContext().getString(R.string.url_norikae_taxi_fare_link), getContext().getString(R.string.taxi_fare_message));
            ((TextView) view.findViewById(R.id.textview_name)).setText(Html.fromHtml(html));
            ((TextView) view.findViewById(R.id.textview_name)).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // A keiroDiv marked as transfer guide hides the name and shows a blue button with an
            // empty label. Tapping it passes this row's position to the observer.
            if (NorikaeUtil.isNorikaeAnnaiKeiroDiv(item.keiroDiv)) {
                view.findViewById(R.id.textview_name).setVisibility(View.GONE);

                view.findViewById(R.id.layout_norikae_annai).setVisibility(View.VISIBLE);
                UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.layout_norikae_annai),
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_blue),
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                        UIUtil.CournerRadius(),
                        0,
                        0);
                ((TextView) view.findViewById(R.id.textview_norikae_annai_linename)).setText("");

                view.findViewById(R.id.layout_norikae_annai).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mObserver != null && mObserver instanceof APPRouteAdapterInterface) {
                            mObserver.onClickNorikaeAnnaiLink(position);
                        }
                    }
                });
            } else if (NorikaeUtil.isNorikaeAnnaiEstimateTimeFromDuration(item.estimateTimeFromDuration)) {
                // A leg whose duration is estimated gets the same guide button, this time labelled
                // with the line name.
                view.findViewById(R.id.textview_name).setVisibility(View.GONE);

                view.findViewById(R.id.layout_norikae_annai).setVisibility(View.VISIBLE);
                UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.layout_norikae_annai),
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_blue),
                        JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select),
                        UIUtil.CournerRadius(),
                        0,
                        0);
                ((TextView) view.findViewById(R.id.textview_norikae_annai_linename)).setText(name);

                view.findViewById(R.id.layout_norikae_annai).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mObserver != null && mObserver instanceof APPRouteAdapterInterface) {
                            mObserver.onClickNorikaeAnnaiLink(position);
                        }
                    }
                });
            } else {
                ((TextView) view.findViewById(R.id.textview_name)).setText(name);
            }
        }
    }

    /**
     * The fare is cleared first and is only set for a leg that has a fare and is not a
     * transfer-guide leg, the same keiroDiv test used by PassSetName.
     */
    private void PassSetAccessory(int position, View view) {

        ((TextView)view.findViewById(R.id.textview_accessory_fare)).setText("");

        final NorikaeDetailData item = getItem(position);
        // Item.yenには「TAGフリー」などを含む運賃が入ってくるので、除外した運賃がある場合は括弧内に併記する
        if ((item.yen > 0 || item.fareExceptTagRyoukin > 0) && !NorikaeUtil.isNorikaeAnnaiKeiroDiv(item.keiroDiv)) {
            // Without a second amount the text is just the fare and the yen unit.
            String str = String.format("%s%s", StringUtil.formattedNumber(item.yen), getContext().getString(R.string.common_yen));
            // A negative preFareDelta takes precedence, and the second line shows the fare reduced
            // by it. For example, a fare of 500 with a delta of -120 shows 500 and then 380 in
            // parentheses, each followed by the yen unit. Otherwise a positive
            // fareExceptTagRyoukin is shown in the parentheses.
            if (item.preFareDelta < 0) {
                str = String.format("%s%s\n(%s%s)", StringUtil.formattedNumber(item.yen),
                        getContext().getString(R.string.common_yen),
                        StringUtil.formattedNumber(item.yen + item.preFareDelta),
                        getContext().getString(R.string.common_yen));
            } else if (item.fareExceptTagRyoukin > 0) {
                str = String.format("%s%s\n(%s%s)",
                        StringUtil.formattedNumber(item.yen),
                        getContext().getString(R.string.common_yen),
                        StringUtil.formattedNumber(item.fareExceptTagRyoukin),
                        getContext().getString(R.string.common_yen));
            }

            ((TextView)view.findViewById(R.id.textview_accessory_fare)).setText(str);
        }
    }

    /**
     * Builds the displayed name strView with a ClickableSpan for each company link entry that
     * applies. Matching runs on the non-localized strCheck, so links work in any display language.
     * An empty strCheck returns the text with no spans.
     */
    private SpannableString createSpannableString(String strView, String strCheck, final NorikaeDetailData detailData, final NorikaeDetailData detailDataPrev, final java.util.ArrayList<CompanyLinkData> array) {
        final SpannableString ss = new SpannableString(strView);

        if (!StringUtil.isEmpty(strCheck)) {
            String lineNameNoLocalize = "";
            String lineNameNoLocalizePrev = "";
            if (detailData != null) {
                lineNameNoLocalize = detailData.lineNameNoLocalize;
            }
            if (detailDataPrev != null) {
                lineNameNoLocalizePrev = detailDataPrev.lineNameNoLocalize;
            }

            // Entries are independent, so several entries can add spans over the same characters.
            for (final CompanyLinkData elm : array) {
                // An entry with no line name applies to every leg. Otherwise its line name must be
                // contained in the current leg's or the previous leg's non-localized line name.
                boolean lineNameEnable = false;
                if (StringUtil.isEmpty(elm.mLineName)) {
                    lineNameEnable = true;
                } else if (StringUtil.isContains(lineNameNoLocalize, elm.mLineName)) {
                    lineNameEnable = true;
                } else if (StringUtil.isContains(lineNameNoLocalizePrev, elm.mLineName)) {
                    lineNameEnable = true;
                }

                if (lineNameEnable) {
                    int start = 0;
                    int end = 0;

                    // The station name is compiled as a regular expression, not a literal, and
                    // only its first match in strCheck is used.
                    final Pattern pattern = Pattern.compile(elm.mStationName);
                    final Matcher matcher = pattern.matcher(strCheck);
                    if (matcher.find()) {
                        start = matcher.start();
                        end = matcher.end();
                    }

                    // end stays 0 when nothing matched, and also for an empty match at the start.
                    // No span is added then, because the end > start test below fails.
                    if (end != 0) {
                        /* map the match in the non-localized text to the same line of the displayed text */
                        if (!StringUtil.isEqual(strView, strCheck)) {
                            // When the displayed text differs from the checked text, character
                            // offsets cannot be carried across. The span covers the whole line of
                            // strView that has the same line number as the line holding the match
                            // in strCheck.
                            final int lineNoCheck = StringUtil.location2LineNo(strCheck, start);
                            final int lineLocationView = StringUtil.lineNoLocation(strView, lineNoCheck);
                            final int lengthLocationView = StringUtil.lineLength(strView, lineNoCheck);
                            start = lineLocationView;
                            end = start + lengthLocationView;
                        }
                    }

                    // The URL is looked up at tap time with the current request language id, so a
                    // language change after binding picks the new entry. An entry with no URL for
                    // that language makes the tap do nothing.
                    final ClickableSpan span = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {

                            final String lang = CommonUtil.getRequestLanguageId();
                            final String url = elm.mURLMap.get(lang);
                            if (!StringUtil.isEmpty(url)) {
                                if (mObserver != null && mObserver instanceof APPRouteAdapterInterface) {
                                    mObserver.onClickURLLink(url);
                                }
                            }
                        }
                    };
                    // SPAN_INCLUSIVE_INCLUSIVE only affects how the span grows if text is inserted
                    // at its edges, and this SpannableString is not edited after it is built.
                    if (end > start) {
                        ss.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }

        // The string is returned with any number of spans, or none, and its text is always
        // strView.
        return ss;
    }
}
