/*
 * Renders each row of the route-detail list: getView reuses or inflates a row view, then six
 * private setters each fill one part of it (time, station or line name, fare, background, marker,
 * timetable arrow) from the NorikaeDetailData at that position. Because row views are recycled,
 * each setter resets the visibility or text it owns before setting it again. mRouteFinder is
 * shared with NorikaeDetailUtil to pick the time display and to build the transfer-guide link URL.
 * mRoutes is assigned from outside and read by setTimetableLink, which treats odd positions as
 * line rows. Company links are found by matching regexes against the non-localized text and are
 * then mapped onto the shown localized text line by line.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeDetailUtil.TimeViewType;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.company_link.CompanyLinkData;
import jp.draralor.kikaku.jorudanstyle.common.company_link.CompanyLinkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * Each item is one row: an even position is a point (station, start or end) and an odd position is
 * the line ridden between two points, as setTimetableLink assumes.
 */
public class NorikaeDetailAdapter extends ArrayAdapter<NorikaeDetailData> {

    private LayoutInflater layoutInflater_;
    private CommonActivity mActivity;
    /**
     * Passed with this adapter to NorikaeDetailUtil, which reads rows back through the adapter to
     * decide time display and link parameters.
     */
    private NorikaeRouteFinder mRouteFinder;
    /** タイムテーブルリンクを表示するかの判定に利用するルート情報 */
    public List<Route> mRoutes;

    public NorikaeDetailAdapter(CommonActivity activity, int textViewResourceId,
            List<NorikaeDetailData> objects, NorikaeRouteFinder routeFinder) {
        super(activity, textViewResourceId, objects);
        // Taken from the activity so rows inflate with the activity's theme.
        layoutInflater_ = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity = activity;
        mRouteFinder = routeFinder;
    }

    /**
     * Rows are recycled through convertView, so a setter that only changes a view in some cases
     * would leave the previous row's state in the others.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 準備
        View view = convertView;
        if (view == null) {
            // Inflated with a null parent, so the row root's own layout parameters are not applied
            // and the list supplies its own.
            view = layoutInflater_.inflate(R.layout.norikae_detail_list_item, null);
        }

        // The setters do not depend on one another's results, so their order only matters if one
        // is changed to read what another wrote.
        setTimeText(view, position);
        setStationName(view, position);
        setFare(view, position);
        setBackground(view, position);
        setMarker(view, position);
        setTimetableLink(view, position);
        // End Of Method
        return view;
    }

    private void setTimeText(View view, int position) {
        NorikaeDetailData item = getItem(position);
        // The view type chooses which of arrival time, departure time and duration this row may
        // show.
        TimeViewType nTimeViewType = NorikaeDetailUtil.TimeViewType(position, mRouteFinder, this);

        TextView textView = (TextView) view.findViewById(R.id.norikae_detail_list_item_time);
        // HH:mm in the device's default time zone; for example, an arrival at 9:05 shows as 09:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String timestr = "";
        // Arrival time goes first. Departure time is appended below it on a new line, so arr 10:00
        // and dep 10:05 give "10:00\n10:05".
        if ((nTimeViewType == TimeViewType.Allow || nTimeViewType == TimeViewType.AllowArrive)
                && item.arrTime != null) {
            timestr = sdf.format(item.arrTime);
        }
        if ((nTimeViewType == TimeViewType.Allow || nTimeViewType == TimeViewType.AllowDeparture)
                && item.depTime != null) {
            //到着時刻と違うときだけ出発時刻を表示する
            boolean isShowDepartureTime = true;
            if (item.arrTime != null) {
                // Equal times show only once, so arr 10:00 and dep 10:00 give just "10:00".
                if (item.depTime.compareTo(item.arrTime) == 0) {
                    isShowDepartureTime = false;
                }
            }

            if (isShowDepartureTime) {
                if (timestr.length() > 0) {
                    timestr += "\n";
                }
                timestr += sdf.format(item.depTime);
            }
        }
        // For the Allow type, a positive duration replaces any times built above; durationMin 15
        // shows as the formatted 15 plus the minute suffix.
        if (nTimeViewType == TimeViewType.Allow
                && item.durationMin > 0) {
            //所要時間
            timestr = StringUtil.formattedNumber(item.durationMin) + getContext().getString(R.string.common_min);
        }
        textView.setText(timestr);
    }

    private void setStationName(View view, int position) {
        NorikaeDetailData item = getItem(position);
        // The previous row is kept only for company-link matching, which also accepts a link whose
        // line name appears in the previous row.
        NorikaeDetailData itemPrev = null;
        if( position-1 >= 0 ) {
            itemPrev = getItem(position - 1);
        }

        boolean hasEkiName = false;
        String stationstrArr = "";
        String stationstrArrNoLocalize = "";
        String stationstrDep = "";
        String stationstrDepNoLocalize = "";

        if (item.ekiArr != null) {
            stationstrArr = item.ekiArr;
            // When the bus-platform feature is on, a bus arrival gets its platform appended after
            // a space: the localized platform on the shown name and the raw platform on the
            // non-localized name.
            if (JDSBuildConfig.isEnableRouteDetailBusPlatform()
                    && item.rideTypeArr == NorikaeDetailData.NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(item.toPlatform)) {
                stationstrArr = String.format("%s %s", stationstrArr, JDSTranslateDataManager.getInstance().localizedString(item.toPlatform));
            }

            // The non-localized name is filled only when one exists, so a bus platform is never
            // added to an empty string.
            if( !StringUtil.isEmpty(item.ekiArrNoLocalize) ) {
                stationstrArrNoLocalize = item.ekiArrNoLocalize;
                if (JDSBuildConfig.isEnableRouteDetailBusPlatform()
                        && item.rideTypeArr == NorikaeDetailData.NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(item.toPlatform)) {
                    stationstrArrNoLocalize = String.format("%s %s", stationstrArrNoLocalize, item.toPlatform);
                }
            }

            hasEkiName = true;
        }

        if (item.ekiDep != null) {
            stationstrDep = item.ekiDep;
            if (JDSBuildConfig.isEnableRouteDetailBusPlatform()
                    && item.rideTypeDep == NorikaeDetailData.NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(item.fromPlatform)) {
                stationstrDep = String.format("%s %s", stationstrDep, JDSTranslateDataManager.getInstance().localizedString(item.fromPlatform));
            }

            if( !StringUtil.isEmpty(item.ekiDepNoLocalize) ) {
                stationstrDepNoLocalize = item.ekiDepNoLocalize;
                if (JDSBuildConfig.isEnableRouteDetailBusPlatform()
                        && item.rideTypeDep == NorikaeDetailData.NorikaeDetailItemRideType.bus && !StringUtil.isEmpty(item.fromPlatform)) {
                    stationstrDepNoLocalize = String.format("%s %s", stationstrDepNoLocalize, item.fromPlatform);
                }
            }
            hasEkiName = true;
        }

        // When arrival and departure read the same, the departure is dropped from both strings.
        // Only the localized strings are compared, so the non-localized departure is cleared even
        // if it differs.
        if (StringUtil.isEqual(stationstrArr, stationstrDep))
        {
            stationstrDep = "";
            stationstrDepNoLocalize = "";
        }

        // Joins arrival and departure with a newline only when both are present; line numbers in
        // this string are what createSpannableString maps onto.
        String stationstr = "";
        if (!StringUtil.isEmpty(stationstrArr)) {
            stationstr += stationstrArr;
        }
        if (!StringUtil.isEmpty(stationstrArr) && !StringUtil.isEmpty(stationstrDep)) {
            stationstr += "\n";
        }
        if (!StringUtil.isEmpty(stationstrDep)) {
            stationstr += stationstrDep;
        }

        String stationstrNoLocalize = "";
        if( !StringUtil.isEmpty(stationstrArrNoLocalize) ){
            stationstrNoLocalize += stationstrArrNoLocalize;
        }
        if( !StringUtil.isEmpty(stationstrArrNoLocalize) && !StringUtil.isEmpty(stationstrDepNoLocalize) ) {
            stationstrNoLocalize += "\n";
        }
        if( !StringUtil.isEmpty(stationstrDepNoLocalize) ) {
            stationstrNoLocalize += stationstrDepNoLocalize;
        }

        // A line row shows its line name instead of any station names, and its non-localized line
        // name becomes the sub-text and the text matched for company links.
        if (item.lineName != null) {
            stationstr = item.lineName;
            stationstrNoLocalize = item.lineNameNoLocalize;
        }

        // The through-train suffix is added only to the shown text, so the shown and non-localized
        // strings can differ in length on such rows.
        if (item.isThrough)
            stationstr += getContext().getString(R.string.through_train);

        // Resets all three display modes and the name views, so exactly one mode is shown below
        // whatever the recycled view showed before.
        view.findViewById(R.id.button_norikae_annai).setVisibility(View.GONE);
        view.findViewById(R.id.layout_norikae_annai).setVisibility(View.GONE);
        view.findViewById(R.id.layout_name).setVisibility(View.GONE);
        TextView tv = (TextView) view.findViewById(R.id.textview_name);
        TextView tvsub = (TextView) view.findViewById(R.id.textview_subname);
        tv.setLinksClickable(false);
        tv.setVisibility(View.GONE);
        tvsub.setVisibility(View.GONE);

        // Transfer-guide route rows show only the link button. Rows with an estimated time show
        // the line name inside the link layout. All other rows show the plain name views.
        if (NorikaeUtil.isNorikaeAnnaiKeiroDiv(item.keiroDiv)) {
            view.findViewById(R.id.button_norikae_annai).setVisibility(View.VISIBLE);
            NorikaeAnnaiLinkInit(view.findViewById(R.id.button_norikae_annai), position);
        } else if (NorikaeUtil.isNorikaeAnnaiEstimateTimeFromDuration(item.estimateTimeFromDuration)) {
            view.findViewById(R.id.layout_norikae_annai).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.textview_norikae_annai_linename)).setText(stationstr);
            NorikaeAnnaiLinkInit(view.findViewById(R.id.layout_norikae_annai), position);
            view.findViewById(R.id.textview_norikae_annai_sublinename).setVisibility(View.GONE);
            // Japanese sub-text is shown only when the request language is not Japanese, the
            // feature is on and a non-localized string exists.
            if( !CommonUtil.isRequestLanguageIDJP() ){
                if( JDSBuildConfig.isEnableRouteSearchSubJapanese() ) {
                    if (!StringUtil.isEmpty(stationstrNoLocalize)) {
                        view.findViewById(R.id.textview_norikae_annai_sublinename).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.textview_norikae_annai_sublinename)).setText(stationstrNoLocalize);
                    }
                }
            }
        } else {
            // 駅名を設定
            view.findViewById(R.id.layout_name).setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            // Without the company-link feature the name is plain text.
            if (!JDSBuildConfig.isEnableRouteCompanyLink()) {
                tv.setText(stationstr);
            } else if( !hasEkiName ) {
                // A row with no station name, no text, an OSM taxi leg and the taxi-fare feature
                // on shows a single HTML anchor to the taxi-fare page; LinkMovementMethod is what
                // makes it clickable.
                if( StringUtil.isEmpty(stationstr) && item.isOSMTaxi && JDSBuildConfig.isEnableTaxiFareLink() ) {
                    tv.setLinksClickable(true);
                    String link = String.format("<a href=\"%s\">%s</a>",
                            getContext().getString(R.string.url_norikae_taxi_fare_link),
                            getContext().getString(R.string.taxi_fare_message));
                    tv.setText(Html.fromHtml(link));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }else{
                    tv.setText(stationstr);
                }
            } else {
                // Every company-link entry is tested against this row, so the cost grows with the
                // size of that list.
                ArrayList<CompanyLinkData> array = CompanyLinkDataManager.getInstance().array();

                // 路線名から企業名リンクを作成する
                SpannableString ss = createSpannableString(stationstr, stationstrNoLocalize, item, itemPrev, array);
                tv.setText(ss);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // 日本語サブテキスト
            if( !CommonUtil.isRequestLanguageIDJP() ){
                // Same sub-text rule as the estimated-time layout above, here shown in tvsub.
                if( JDSBuildConfig.isEnableRouteSearchSubJapanese() ) {
                    if (!StringUtil.isEmpty(stationstrNoLocalize)) {
                        tvsub.setVisibility(View.VISIBLE);
                        tvsub.setText(stationstrNoLocalize);
                    }
                }
            }
        }
    }

    /**
     * Shows the arrow only for line rows whose route allows timetables, and never on
     * transfer-guide rows.
     */
    private void setTimetableLink(View view, int position) {
        NorikaeDetailData item = getItem(position);

        // そのルートに時刻表項目を出すかどうか
        boolean isTimetableTarget = false;
        {
            // 奇数番目は路線の行
            if (position % 2 != 0) {
                // Odd positions map to routes by halving, so position 3 reads mRoutes.get(1). A
                // null mRoutes or an index out of range leaves the arrow hidden.
                int route_i = position / 2;
                if (mRoutes != null && 0 <= route_i && route_i < mRoutes.size()) {
                    Route route = mRoutes.get(route_i);
                    isTimetableTarget = CommonUtil.isTimetableEnableWithLine(getContext(), route);
                }
            }
        }

        // 乗換案内経路線の場合は時刻リンクをつけない
        if (NorikaeUtil.isNorikaeAnnaiNorikaeDetailData(item)) {
            // Overrides the route check, so a transfer-guide line never shows the arrow even if
            // its route allows timetables.
            isTimetableTarget = false;
        }

        // 時刻リンクをつける
        final ImageView arrowImage = (ImageView) view.findViewById(R.id.arrow_image);

        // 時刻リンクを表示させる
        if (isTimetableTarget) {
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.GONE);
        }
    }

    /**
     * Fares are left blank on transfer-guide rows and on rows where neither yen nor
     * fareExceptTagRyoukin is positive.
     */
    private void setFare(View view, int position) {
        NorikaeDetailData item = getItem(position);

        // 運賃
        TextView textYen = (TextView) view.findViewById(R.id.norikae_detail_list_item_yen);
        JDSTextView textViewPrefix = (JDSTextView) view.findViewById(R.id.textview_fare_prefix);
        // Both views are cleared first because the branches below set them only in some cases.
        textViewPrefix.setVisibility(View.GONE);
        textYen.setText("");
        if (!NorikaeUtil.isNorikaeAnnaiKeiroDiv(item.keiroDiv)) {
            if (item.yen <= 0 && item.fareExceptTagRyoukin <= 0) {
                textYen.setText("");
            } else {
                textYen.setText("");
                // A negative preFareDelta shows the fare with the fare plus delta in brackets
                // below it; yen 500 and delta -100 give 500, then (400) in yen. Otherwise a
                // positive fareExceptTagRyoukin is shown in the brackets instead. NagoyaKotsu
                // builds skip the delta form.
                if (item.preFareDelta < 0 && JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.NagoyaKotsu) {
                    textYen.setText(StringUtil.formattedNumber(item.yen) + getContext().getString(R.string.common_yen) + "\n(" + StringUtil.formattedNumber(item.yen + item.preFareDelta) + getContext().getString(R.string.common_yen) + ")");
                } else if (item.fareExceptTagRyoukin > 0) {
                    textYen.setText(StringUtil.formattedNumber(item.yen) + getContext().getString(R.string.common_yen) + "\n(" + StringUtil.formattedNumber(item.fareExceptTagRyoukin) + getContext().getString(R.string.common_yen) + ")");
                }

                // For Hakodate and Nanae builds, a non-zero postFareDelta replaces any text set
                // above: a positive delta adds a +delta line marked ※1, a negative one a delta
                // line marked ※2.
                if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Hakodate
                        || JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nanae) {
                    if (item.postFareDelta > 0) {
                        textYen.setText(StringUtil.formattedNumber(item.yen) + getContext().getString(R.string.common_yen)
                                + "\n+"
                                + StringUtil.formattedNumber(item.postFareDelta) + getContext().getString(R.string.common_yen)
                                + " ※1");
                    } else if (item.postFareDelta < 0) {
                        textYen.setText(StringUtil.formattedNumber(item.yen) + getContext().getString(R.string.common_yen)
                                + "\n"
                                + StringUtil.formattedNumber(item.postFareDelta) + getContext().getString(R.string.common_yen)
                                + " ※2");
                    }
                }

                // If no rule above produced text, the plain fare is shown, with the rough-fare
                // prefix for OSM taxi legs.
                if (textYen.getText().length() == 0) {
                    if (item.isOSMTaxi) {
                        textViewPrefix.setVisibility(View.VISIBLE);
                        textViewPrefix.setText(getContext().getString(R.string.rough_fare));
                    }
                    textYen.setText(StringUtil.formattedNumber(item.yen) + getContext().getString(R.string.common_yen));
                }
            }
        }
    }

    private void setBackground(View view, int position) {
        NorikaeDetailData item = getItem(position);

        // 乗換背景の色
        if (item.pointType == NorikaeDetailData.NorikaeDetailItemPointType.NorikaePoint) {
            // Transfer points get a white background and every other row light gray, which
            // separates the point rows from the line rows.
            view.setBackgroundResource(R.color.color_white);
        } else {
            view.setBackgroundResource(R.color.color_lightgray2);
        }
    }

    private void setMarker(View view, int position) {
        NorikaeDetailData item = getItem(position);

        // 種類
        NorikaeDetailMarkerView mv = (NorikaeDetailMarkerView) view.findViewById(R.id.norikae_detail_list_item_marker);
        // Picks how NorikaeDetailMarkerView draws this row.
        switch (item.pointType) {
            case NorikaePoint:
                // A point reached and left by some ride type is a transfer. Otherwise a point with
                // an arrival name is the end and one without is the start.
                if (item.rideTypeArr != NorikaeDetailData.NorikaeDetailItemRideType.none && item.rideTypeDep != NorikaeDetailData.NorikaeDetailItemRideType.none) {
                    mv.LineType = NorikaeDetailMarkerView.DrawLineType.Norikae;
                    break;
                }
                if (item.ekiArr != null) {
                    mv.LineType = NorikaeDetailMarkerView.DrawLineType.End;
                } else {
                    mv.LineType = NorikaeDetailMarkerView.DrawLineType.Start;
                }
                break;
            case PassPoint:
                // Line rows draw by departure ride type. none falls to default, which leaves
                // LineType as it was, so on a recycled view it keeps the previous row's value.
                switch (item.rideTypeDep) {
                    case rail:
                        mv.LineType = NorikaeDetailMarkerView.DrawLineType.Line_Rail;
                        break;
                    case bus:
                        mv.LineType = NorikaeDetailMarkerView.DrawLineType.Line_Bus;
                        break;
                    case walk:
                        mv.LineType = NorikaeDetailMarkerView.DrawLineType.Line_walk;
                        break;
                    case car:
                        mv.LineType = NorikaeDetailMarkerView.DrawLineType.Line_car;
                        break;
                    case ferry:
                        mv.LineType = NorikaeDetailMarkerView.DrawLineType.Line_Ferry;
                        break;
                    case taxi:
                        mv.LineType = NorikaeDetailMarkerView.DrawLineType.Line_taxi;
                        break;
                    case bicycle:
                        mv.LineType = NorikaeDetailMarkerView.DrawLineType.Line_bicycle;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // 色設定
        mv.ColorFrom = rideType2Color(item.rideTypeArr);
        mv.ColorTo = rideType2Color(item.rideTypeDep);

        // The marker fields are plain assignments, so invalidate is needed to redraw with them.
        mv.invalidate();
    }

    /**
     * Maps a ride type to an ARGB color int. walk, car and bicycle keep the starting value, and
     * any type not listed (none) gets 0, which is fully transparent.
     */
    int rideType2Color(NorikaeDetailData.NorikaeDetailItemRideType rideType) {
        int rt = 0xff006cff;
        switch (rideType) {
            case rail:
                rt = 0xffff3550;
                break;
            case bus:
                rt = 0xffff6f20;
                break;
            case walk:
                break;
            case car:
                break;
            case bicycle:
                break;
            case ferry:
                rt = 0xff1054a4;
                break;
            case taxi:
                rt = 0xffffc014;
                break;
            default:
                rt = 0x00000000;
                break;
        }
        return rt;
    }

    /**
     * 乗換案内リンク
     */
    private void NorikaeAnnaiLinkInit(final View view, final int position) {
        // The click handler captures position, so the URL is built from the row at click time
        // through mRouteFinder and this adapter.
        NorikaeAnnaiLinkSetDrawable(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogManager.d("");
                NorikaeAnnaiLinkAction(position);
            }
        });

    }

    /**
     * Builds two rounded drawables, a blue face and a gray pressed state, with a black 3px stroke
     * except in TransKOBE builds. Color.parseColor throws if the resource string is not a
     * parseable color.
     */
    private void NorikaeAnnaiLinkSetDrawable(View view) {
        if (view == null)
            return;
        GradientDrawable face = new GradientDrawable();
        face.setColor(Color.parseColor(getContext().getString(R.color.color_blue)));
        face.setCornerRadius(20);
        if (JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.TransKOBE) {
            face.setStroke(3, Color.parseColor(getContext().getString(R.color.color_black)));
        }

        GradientDrawable click = new GradientDrawable();
        click.setColor(Color.parseColor(getContext().getString(R.color.color_gray2)));
        click.setCornerRadius(20);
        if (JDSBuildConfig.BUILD_TARGET != JDSBuildConfig.BuildTarget.TransKOBE) {
            click.setStroke(3, Color.parseColor(getContext().getString(R.color.color_black)));
        }

        // face is passed for the normal state and click for the pressed state.
        UIUtil.ViewSetBackgroundDrawable(view, CommonUtil.SimpleStateDrawableList(face, click));
    }

    private void NorikaeAnnaiLinkAction(int position) {
        // Converts the row's link parameters into the URL to open.
        NorikaeAnnaiLinkParam param = NorikaeDetailUtil.NorikaeAnnaiLinkParam(position, mRouteFinder, this);
        String URL = NorikaeDetailUtil.NorikaeAnnaiLinkParam2URL(param);
        LogManager.d("URL[" + URL + "]");

        // The choice of action is made from the adapter as a whole, not from the clicked row. Both
        // actions open the same browser, and if neither check holds the click does nothing.
        if (NorikaeUtil.isNorikaeAnnaiKeiroDIVAdapter(this)) {
            NorikaeAnnaiLinkActionKeiroDIV(URL);
        } else if (NorikaeUtil.isNorikaeAnnaiEstimateTimeFromDurationAdapter(this)) {
            NorikaeAnnaiLinkActionEstimateTimeFromDuration(URL);
        }
    }

    private void NorikaeAnnaiLinkActionKeiroDIV(String URL) {
        mActivity.launchWebBrowser(URL);
    }

    private void NorikaeAnnaiLinkActionEstimateTimeFromDuration(String URL) {
        mActivity.launchWebBrowser(URL);
    }

    /**
     * Returns strView with clickable spans for every matching company-link entry; with an empty
     * strCheck no spans are added.
     */
    private SpannableString createSpannableString(final String strView, final String strCheck, NorikaeDetailData detailData, NorikaeDetailData detailDataPrev, final ArrayList<CompanyLinkData> array)
    {
        SpannableString ss = new SpannableString(strView);
        if ( !StringUtil.isEmpty(strCheck) )
        {
            String lineNameNoLocalize = "";
            String lineNameNoLocalizePrev = "";
            if( detailData != null ) {
                lineNameNoLocalize = detailData.lineNameNoLocalize;
            }
            if( detailDataPrev != null ) {
                lineNameNoLocalizePrev = detailDataPrev.lineNameNoLocalize;
            }
            
            // An entry applies when its line name is empty or appears in this row's or the
            // previous row's non-localized line name.
            for (final CompanyLinkData elm : array) {
                boolean lineNameEnable = false;
                if (StringUtil.isEmpty(elm.mLineName)) {
                    lineNameEnable = true;
                }else if (StringUtil.isContains(lineNameNoLocalize, elm.mLineName)) {
                    lineNameEnable = true;
                }else if (StringUtil.isContains(lineNameNoLocalizePrev, elm.mLineName)) {
                    lineNameEnable = true;
                }
                if( lineNameEnable ) {
                    int start = 0;
                    int end = 0;
                    // mStationName is compiled as a regular expression, so its metacharacters take
                    // effect and an invalid pattern throws PatternSyntaxException; only the first
                    // match is used.
                    Pattern pattern = Pattern.compile(elm.mStationName);
                    Matcher matcher = pattern.matcher(strCheck);
                    boolean result = matcher.find();
                    if (result) {
                        start = matcher.start();
                        end = matcher.end();
                    }
                    // end != 0 is the match test, so an empty match at the start of strCheck is
                    // treated as no match.
                    if (end != 0) {
                        // When the shown and checked strings are equal the matched range is used
                        // as is. Otherwise the span covers the whole line of strView with the same
                        // line number as the match; a match in "A駅\nB駅" on the second line marks
                        // the entire second shown line.
                        if (StringUtil.isEqual(strView, strCheck)) {
                            // 何もしない
                        } else {
                            int lineNoCheck = StringUtil.location2LineNo(strCheck, start);
                            int lineLocationView = StringUtil.lineNoLocation(strView, lineNoCheck);
                            int lengthLocationView = StringUtil.lineLength(strView, lineNoCheck);
                            start = lineLocationView;
                            end = start + lengthLocationView;
                        }
                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View textView) {
                                // The URL is looked up by the current request language at click
                                // time; with no URL for it, the click does nothing.
                                String lang = CommonUtil.getRequestLanguageId();
                                String url = elm.mURLMap.get(lang);
                                if (!StringUtil.isEmpty(url)) {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    mActivity.startActivity(intent);
                                }
                            }
                        }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        return ss;
    }
}
