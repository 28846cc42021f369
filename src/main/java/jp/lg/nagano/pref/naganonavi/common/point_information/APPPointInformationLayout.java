/*
 * A panel that stays hidden until opened, then shows a point's name and reading plus a list of
 * information items, and hands the tapped item to an observer. open stores the observer,
 * transportation type and point data before UIInit and ListInit run, because both read those
 * fields to pick the header color, title and list contents. Tapping a row calls the observer's
 * onSelect and then close. close hides the panel and drops the observer, so taps do nothing until
 * open is called again. Station gets the station timetable item and every other transportation
 * type gets the bus timetable item.
 */
package jp.lg.nagano.pref.naganonavi.common.point_information;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemAdapter;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.common.APPCommonUtil;

public class APPPointInformationLayout extends FrameLayout {

    /**
     * Set by open and cleared by close; while it is null, list taps are ignored.
     */
    private APPPointInformationInterface mObserver;
    private APPCommonUtil.TransportationType mTransportationType;
    private JDSSuggestAPIData mData;

    public APPPointInformationLayout(Context context) {
        super(context);
        init(context);
    }

    public APPPointInformationLayout(Context context, AttributeSet attrs){
        super(context,attrs);
        init(context);
    }

    public APPPointInformationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The header and list get default rounded backgrounds here; UIInit replaces the header color
     * on every open to match the transportation type.
     */
    private void init(Context context) {
        LayoutInflater l = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        l.inflate(R.layout.app_layout_point_information, this, true);

        // Starts hidden; only open makes it visible.
        setVisibility(View.GONE);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header), getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main), 3, UIUtil.CournerRadiusLarge(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_list), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), 12, UIUtil.CournerRadiusLarge(), 0, 0);

        findViewById(R.id.layout_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * The fields must be assigned before UIInit and ListInit, which read them. Calling open again
     * rebuilds the adapter and click listener from the new values.
     */
    public void open(final Activity activity, final APPPointInformationInterface observer, APPCommonUtil.TransportationType transportationType, JDSSuggestAPIData data) {
        this.setVisibility(View.VISIBLE);
        mObserver = observer;
        mTransportationType = transportationType;
        mData = data;

        UIInit();
        ListInit(activity);
    }

    /**
     * Only visibility and the observer are reset; the texts and list stay as they were until the
     * next open.
     */
    public void close() {

        setVisibility(View.GONE);

        mObserver = null;
    }

    /**
     * Every transportation type passed to open needs an entry in both the color map and the name
     * map, because the color values are unboxed into int parameters.
     */
    private void UIInit() {

        HashMap<APPCommonUtil.TransportationType, Integer> colorMap = APPCommonUtil.TransportationTypeColorMap();
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header), colorMap.get(mTransportationType), colorMap.get(mTransportationType), 3, UIUtil.CournerRadiusLarge(), 0, 0);

        HashMap<APPCommonUtil.TransportationType, String> nameMap = APPCommonUtil.TransportationTypeInformationNameMap();
        ((JDSTextView)findViewById(R.id.textview_title)).setText(nameMap.get(mTransportationType));

        ((TextView)findViewById(R.id.textview_name)).setText(mData.mName);
        ((TextView)findViewById(R.id.textview_name)).setTextColor(colorMap.get(mTransportationType));

        // 読み
        findViewById(R.id.textview_yomi).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.textview_yomi)).setText(mData.mYomi);
        // By default the reading line shows only when mData.mYomi is non-empty.
        if(StringUtil.isEmpty(mData.mYomi) == false){
            findViewById(R.id.textview_yomi).setVisibility(View.VISIBLE);
        }
        // Outside Japanese this overrides the step above: the line is always shown, with
        // mNameRouteSearch in place of the reading.
        if(CommonUtil.isRequestLanguageIDJP() == false) {
            findViewById(R.id.textview_yomi).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textview_yomi)).setText(mData.mNameRouteSearch);
        }
    }

    /**
     * Builds one row per entry of ListArray, labelled from NameMap and iconed from ImageMap, with
     * an empty second text. The listener captures the same listArray, so a row's position maps
     * straight back to its information type.
     */
    private void ListInit(final Activity activity) {

        final ArrayList<APPCommonUtil.PointInformationType> listArray = ListArray();

        final HashMap<APPCommonUtil.PointInformationType, Integer> imageMap = ImageMap();
        final HashMap<APPCommonUtil.PointInformationType, String> nameMap = NameMap();

        ArrayList<JDSCommonListItemData> array = new ArrayList<JDSCommonListItemData>();
        for(APPCommonUtil.PointInformationType elm : listArray){
            JDSCommonListItemData data = new JDSCommonListItemData(nameMap.get(elm), "", false, imageMap.get(elm));
            array.add(data);
        }
        JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(activity, 0, JDSCommonListItemAdapter.Type.ImageIcon, array);

        ListView listView = (ListView)(findViewById(R.id.listview));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter rows were built in listArray order, so position indexes it directly.
                APPCommonUtil.PointInformationType elm = listArray.get(position);

                // onSelect must run before close because close sets mObserver to null. If the
                // observer is already null, the tap does nothing and the panel stays open.
                if (mObserver != null) {
                    mObserver.onSelect(elm, mTransportationType, mData);
                    close();
                }
            }
        });
    }

    private ArrayList<APPCommonUtil.PointInformationType> ListArray() {
        // For example, Station yields [StationTimetable], and any other type yields
        // [BusTimetable].
        return mTransportationType == APPCommonUtil.TransportationType.Station ? ListArrayStation() : ListArrayBus();
    }

    private ArrayList<APPCommonUtil.PointInformationType> ListArrayStation() {
        ArrayList<APPCommonUtil.PointInformationType> res = new ArrayList<APPCommonUtil.PointInformationType>(){{
            add(APPCommonUtil.PointInformationType.StationTimetable);
        }};
        return res;
    }

    private ArrayList<APPCommonUtil.PointInformationType> ListArrayBus() {
        ArrayList<APPCommonUtil.PointInformationType> res = new ArrayList<APPCommonUtil.PointInformationType>(){{
            add(APPCommonUtil.PointInformationType.BusTimetable);
        }};
        return res;
    }

    /**
     * Both information types share the same timetable icon.
     */
    private HashMap<APPCommonUtil.PointInformationType, Integer> ImageMap() {
        HashMap<APPCommonUtil.PointInformationType, Integer> res = new HashMap<APPCommonUtil.PointInformationType, Integer>() {{
            put(APPCommonUtil.PointInformationType.StationTimetable, R.drawable.ico_timetable);
            put(APPCommonUtil.PointInformationType.BusTimetable, R.drawable.ico_timetable);
        }};
        return res;
    }

    /**
     * The labels come from string resources through the application context, so they follow the
     * app's locale.
     */
    private HashMap<APPCommonUtil.PointInformationType, String> NameMap() {
        HashMap<APPCommonUtil.PointInformationType, String> res = new HashMap<APPCommonUtil.PointInformationType, String>() {{
            put(APPCommonUtil.PointInformationType.StationTimetable, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.timetable));
            put(APPCommonUtil.PointInformationType.BusTimetable, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.bus_timetable));
        }};
        return res;
    }
}
