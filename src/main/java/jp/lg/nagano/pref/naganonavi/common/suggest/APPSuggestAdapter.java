/*
 * Renders station, bus stop and landmark suggestion rows, keyed by each item's mType string, with
 * an optional right-side accessory that shows either the distance from a reference point or a
 * tappable timetable/floor label. getView reuses or inflates a row. An empty item at position 0
 * goes to the current-location layout; every other item goes to the default layout. Each path
 * resets the alpha, visibility and text it touches, because recycled rows keep earlier state. View
 * mode, accessory type and reference location are fixed in the constructor, and accessory taps go
 * to the observer.
 */
package jp.lg.nagano.pref.naganonavi.common.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.common.APPCommonUtil;

/**
 * 駅・バス停検索結果 リスト表示 アダプタクラス
 */
public class APPSuggestAdapter extends ArrayAdapter<JDSSuggestAPIData> {

    /**
     * Chooses what the default row shows on the right: nothing, the distance from mLatLng, or a
     * tappable timetable/floor label.
     */
    public enum AccessoryType {
        None,
        Distance,
        TimetableAndFloor,
    }

    /**
     * History dims the icon and name of normal rows to VIEWMODE_HISTORY_ALPHA; the
     * current-location row stays fully opaque.
     */
    public enum ViewMode {
        Default,
        History,
    }

    private LayoutInflater mLayoutInflater;

    private AccessoryType mAccessoryType;
    private ViewMode mViewMode;
    /**
     * Reference point for Distance mode; it is only read in that mode, where both it and each
     * item's mLatLng must be non-null.
     */
    private WGSLatLon mLatLng;

    /**
     * May be null, in which case accessory taps are ignored.
     */
    private APPSuggestAdapterInterface mObserver;

    // 履歴画面の透過レベル
    private static final float VIEWMODE_HISTORY_ALPHA = 0.5f;

    /**
     * textViewResourceId goes only to ArrayAdapter; rows are inflated from this adapter's own
     * layout in getView.
     */
    public APPSuggestAdapter(Context context, APPSuggestAdapterInterface observer, int textViewResourceId, List<JDSSuggestAPIData> objects, ViewMode viewMode, AccessoryType accessoryType, WGSLatLon latLng) {
        super(context, textViewResourceId, objects);

        mObserver = observer;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewMode = viewMode;
        mAccessoryType = accessoryType;
        mLatLng = latLng;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JDSSuggestAPIData item = getItem(position);
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.app_list_item_suggest, null);
        }

        // 選択時反応
        UIUtil.ViewSetBackgroundDrawableCornerRadius(view, view.getResources().getColor(R.color.color_white), view.getResources().getColor(R.color.color_select), 0, 0, 0);

        // Only position 0 counts as current location. For example, an empty item at position 0 is
        // drawn as the current-location row, while the same item at position 3 takes the default
        // path.
        return position == 0 && item.isEmpty() ? getViewCurrentLocation(view) : getViewCurrentDefault(view, item);
    }

    /**
     * A fixed current-location row. Full alpha is restored because a recycled History row may
     * still be dimmed, and the accessory is hidden.
     */
    private View getViewCurrentLocation(View view) {

        view.findViewById(R.id.layout_icon).setAlpha(1.00f);
        view.findViewById(R.id.layout_name).setAlpha(1.00f);

        // アイコン背景
        ((ImageView) view.findViewById(R.id.imageview_icon_bg)).setImageResource(R.drawable.img_oval_gray);
        // アイコン画像
        ((ImageView) view.findViewById(R.id.imageview_icon)).setImageResource(R.drawable.ico_white_point);
        // Outside Japanese the icon shows the single letter "P"; in Japanese it shows the
        // localized place string.
        String iconText = "P";
        if (CommonUtil.isRequestLanguageIDJP()) {
            iconText = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.place);
        }
        (((TextView)view.findViewById(R.id.textview_icon))).setText(iconText);
        // 名称
        (((TextView)view.findViewById(R.id.textview_name))).setText(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_mypos));

        // ヨミ
        view.findViewById(R.id.textview_yomigana).setVisibility(View.GONE);

        // INVISIBLE keeps the accessory's layout space while hiding it; both accessory texts are
        // removed entirely.
        view.findViewById(R.id.layout_accessory).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.textview_accessory_distance).setVisibility(View.GONE);
        view.findViewById(R.id.textview_accessory_timetable_floor).setVisibility(View.GONE);

        return view;
    }

    private View getViewCurrentDefault(View view, final JDSSuggestAPIData item) {

        // タイムテーブル表示時は行の選択時反応をなくす
        if (mAccessoryType == AccessoryType.TimetableAndFloor) {
            // Replaces the pressed color that getView set with plain white, so in this mode the
            // row gives no press feedback and only the accessory label reacts.
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view, view.getResources().getColor(R.color.color_white), view.getResources().getColor(R.color.color_white), 0, 0, 0);
        }

        // Alpha is reset to 1 first so a recycled row never stays dimmed when the mode is not
        // History.
        view.findViewById(R.id.layout_icon).setAlpha(1.00f);
        view.findViewById(R.id.layout_name).setAlpha(1.00f);
        if (mViewMode == ViewMode.History) {
            view.findViewById(R.id.layout_icon).setAlpha(VIEWMODE_HISTORY_ALPHA);
            view.findViewById(R.id.layout_name).setAlpha(VIEWMODE_HISTORY_ALPHA);
        }

        // The maps are rebuilt for each row. item.mType must be "Station", "Busstop" or
        // "Landmark", because these are the only keys and the image ids are unboxed into int.
        HashMap<String, Integer> iconImageMap = IconImageMap();
        HashMap<String, Integer> iconBGImageMap = IconBGImageMap();
        HashMap<String, String> iconTextMap = IconTextMap();

        // アイコン背景
        ((ImageView) view.findViewById(R.id.imageview_icon_bg)).setImageResource(iconBGImageMap.get(item.mType));
        // アイコン画像
        ((ImageView) view.findViewById(R.id.imageview_icon)).setImageResource(iconImageMap.get(item.mType));
        // アイコンテキスト
        (((TextView)view.findViewById(R.id.textview_icon))).setText(iconTextMap.get(item.mType));
        // 名称
        (((TextView)view.findViewById(R.id.textview_name))).setText(item.mName);

        // ヨミ
        view.findViewById(R.id.textview_yomigana).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.textview_yomigana)).setText(item.mYomi);
        // The reading line shows only when mYomi is non-empty.
        if (StringUtil.isEmpty(item.mYomi) == false) {
            view.findViewById(R.id.textview_yomigana).setVisibility(View.VISIBLE);
        }
        // Outside Japanese this overrides the step above: the line is always shown, with
        // mNameRouteSearch in its place.
        if(CommonUtil.isRequestLanguageIDJP() == false) {
            view.findViewById(R.id.textview_yomigana).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.textview_yomigana)).setText(item.mNameRouteSearch);
        }

        // Both accessories start hidden, then the branches below reveal the one matching
        // mAccessoryType.
        view.findViewById(R.id.layout_accessory).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.textview_accessory_distance).setVisibility(View.GONE);
        view.findViewById(R.id.textview_accessory_timetable_floor).setVisibility(View.GONE);

        if (mAccessoryType == AccessoryType.Distance) {
            view.findViewById(R.id.layout_accessory).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textview_accessory_distance).setVisibility(View.VISIBLE);
            // The distance is truncated to an int before StringUtil.formattedDistance formats it.
            int distance = (int)CommonUtil.getLatLngDistanceFast(mLatLng.Lat, mLatLng.Lon, item.mLatLng.Lat, item.mLatLng.Lon);
            (((TextView)view.findViewById(R.id.textview_accessory_distance))).setText(StringUtil.formattedDistance(distance));
        }
        // The label text comes from APPCommonUtil.TimetableAndFloorNameMap, keyed by the same
        // mType string.
        if (mAccessoryType == AccessoryType.TimetableAndFloor) {
            view.findViewById(R.id.layout_accessory).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textview_accessory_timetable_floor).setVisibility(View.VISIBLE);
            (((TextView)view.findViewById(R.id.textview_accessory_timetable_floor))).setText(APPCommonUtil.TimetableAndFloorNameMap().get(item.mType));

            // Only the label gets a press color (blue normally, the select color when pressed),
            // since the row's own feedback was removed above.
            UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.textview_accessory_timetable_floor), view.getResources().getColor(R.color.app_color_blue), view.getResources().getColor(R.color.color_select), UIUtil.CournerRadius(), 0, 0);
            // A new listener is attached on every bind and captures this row's item, so a recycled
            // view always reports the item it currently shows.
            view.findViewById(R.id.textview_accessory_timetable_floor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens when no observer was given.
                    if (mObserver != null) {
                        mObserver.onClickAccessory(item);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Keys are the mType strings of JDSSuggestAPIData; the white icons sit on the matching colored
     * ovals from IconBGImageMap.
     */
    private HashMap<String, Integer> IconImageMap() {
        HashMap<String, Integer> res = new HashMap<String, Integer>() {{
            put("Station", R.drawable.ico_white_station);
            put("Busstop", R.drawable.ico_white_bus);
            put("Landmark", R.drawable.ico_white_landmark);
        }};
        return res;
    }

    private HashMap<String, Integer> IconBGImageMap() {
        HashMap<String, Integer> res = new HashMap<String, Integer>() {{
            put("Station", R.drawable.img_oval_blue);
            put("Busstop", R.drawable.img_oval_green);
            put("Landmark", R.drawable.img_oval_red);
        }};
        return res;
    }

    /**
     * In Japanese the icon label is a localized word from string resources; otherwise it is the
     * initial letter S, B or L.
     */
    private HashMap<String, String> IconTextMap() {

        HashMap<String, String> res;
        if (CommonUtil.isRequestLanguageIDJP()) {
            res = new HashMap<String, String>() {{
                put("Station", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.station));
                put("Busstop", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.bus));
                put("Landmark", JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_category_landmark));
            }};
        } else {
            res = new HashMap<String, String>() {{
                put("Station", "S");
                put("Busstop", "B");
                put("Landmark", "L");
            }};
        }

        return res;
    }

}
