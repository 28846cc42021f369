/*
 * Shows a hazard map with hazard tile overlays and evacuation-site markers. MapInitOnReady wires
 * up the category selector and the two buttons, loads site data from two asset JSON files into
 * mHinanLandmarks, and then opens the hazard category. Choosing hazard types in category 3 shows
 * the matching HZTileOverlays and builds a bit flag (Dosya 1, Kouzui 2, Tsunami 4).
 * updateHinanLandmark uses that flag to pick each site's icon, title and detail, and it rebuilds
 * every marker. Sites from the "in" file use the standard pins, and sites from the "out" file use
 * the blue ones.
 */
package jp.draralor.kikaku.jorudanstyle.activity.hazardmap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.hazardbase.HazardBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ハザードマップ画面
 *
 */
public class HazardActivity extends HazardBaseActivity
        implements GoogleMap.OnCameraChangeListener {
    /**
     * JSON keys read from each site object in both asset files. Each hazard type has an icon, a
     * title and a detail key, and the "all" group is used when all three hazards are selected.
     */
    static final String _MARKER_KEY_NAME = "name";    //マーカーキー：名前
    static final String _MARKER_KEY_LAT = "lat";    //マーカーキー：緯度
    static final String _MARKER_KEY_LON = "lon";    //マーカーキー：経度
    static final String _MARKER_KEY_DOSYA_ICON = "dosya_icon";    //マーカーキー：土砂アイコン
    static final String _MARKER_KEY_DOSYA_TITLE = "dosya_title";    //マーカーキー：土砂タイトル
    static final String _MARKER_KEY_DOSYA_DETAIL = "dosya_detail";    //マーカーキー：土砂詳細
    static final String _MARKER_KEY_KOZUI_ICON = "kozui_icon";    //マーカーキー：洪水アイコン
    static final String _MARKER_KEY_KOZUI_TITLE = "kozui_title";    //マーカーキー：洪水タイトル
    static final String _MARKER_KEY_KOZUI_DETAIL = "kozui_detail";    //マーカーキー：洪水詳細
    static final String _MARKER_KEY_TSUNAMI_ICON = "tsunami_icon";    //マーカーキー：津波アイコン
    static final String _MARKER_KEY_TSUNAMI_TITLE = "tsunami_title";    //マーカーキー：津波タイトル
    static final String _MARKER_KEY_TSUNAMI_DETAIL = "tsunami_detail";    //マーカーキー：津波詳細
    static final String _MARKER_KEY_ALL_ICON = "all_icon";    //マーカーキー：全災害想定アイコン
    static final String _MARKER_KEY_ALL_TITLE = "all_title";    //マーカーキー：全災害想定タイトル
    static final String _MARKER_KEY_ALL_DETAIL = "all_detail";    //マーカーキー：全災害想定詳細

    /**
     * Pin drawables used by updateHinanLandmark. The blue variants are for Out sites, and the W
     * variants are for the "△" and "△2" icons.
     */
    static final int _IMAGE_MARKER = R.drawable.ico_marker;// ピンイメージ
    static final int _IMAGE_MARKER_BLUE = R.drawable.ico_marker_blue;    //ピンイメージ(青)
    static final int _IMAGE_MARKER_W = R.drawable.ico_marker_keikoku;// 警告ピンイメージ
    static final int _IMAGE_MARKER_W_BLUE = R.drawable.ico_marker_keikoku_blue;// 警告ピンイメージ(青)

    /**
     * Bit values that are ORed into the byte flag passed to updateHinanLandmark. With all three
     * set, the flag is 7, which selects the All* text.
     */
    private final byte _FLAG_DOSYA = 1;
    private final byte _FLAG_KOUZUI = 2;
    private final byte _FLAG_TSUNAMI = 4;

    /**
     * Stays null until loadHinanLandmark runs. Until then updateHinanLandmark returns without
     * touching the map.
     */
    List<HinanLandmarkData> mHinanLandmarks;
    /**
     * Markers currently on the map. They are kept so the next update can remove them before adding
     * new ones.
     */
    List<Marker> mMarkers;

    CategoryManager mCategoryManager;

    /**
     * 初期化
     *
     * @param savedInstanceState インスタンスの保存データ
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hands the hazard layout to the base class's two-argument onCreate in place of the plain
        // super call.
        super.onCreate(savedInstanceState, R.layout.activity_hazard);
    }

    /**
     * 開始イベント
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Logs the screen name on each start, not only on creation.
        JDSTrackingManager.getInstance().sendScreenName("ハザードマップ");
    }

    /**
     * 再表示イベント
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * ポーズイベント
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 避難所ロード
     */
    void loadHinanLandmark() {
        // The list is replaced before loading. Repeated calls therefore don't duplicate sites, and
        // a failed load leaves it empty or holding only the entries parsed before the error.
        mHinanLandmarks = new ArrayList<>();

        loadHinanLandmarkNew();
    }

    void loadHinanLandmarkNew() {
        InputStream isIn = null;
        InputStream isOut;
        try {
            // Both files must open. If only the first opens, the catch block closes isIn, and
            // isOut was never assigned.
            isIn = getAssets().open("hinangps_in.json");
            isOut = getAssets().open("hinangps_out.json");
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(isIn);
            return;
        }
        // The whole of each file is read into memory and decoded with the platform default
        // charset.
        BufferedReader brIn = new BufferedReader(new InputStreamReader(isIn));
        BufferedReader brOut = new BufferedReader(new InputStreamReader(isOut));
        StringBuilder sbIn = new StringBuilder();
        StringBuilder sbOut = new StringBuilder();

        String s;
        try {
            // Reads line by line and appends "\n" after each line, so the builder holds the full
            // file text for JSONArray.
            while (true) {
                s = brIn.readLine();
                if (s == null) break;
                sbIn.append(s);
                sbIn.append("\n");
            }
            while (true) {
                s = brOut.readLine();
                if (s == null) break;
                sbOut.append(s);
                sbOut.append("\n");
            }
        } catch (IOException e) {
            // A read error skips parsing entirely. The finally block still closes both readers,
            // which also closes the asset streams they wrap.
            e.printStackTrace();
            return;
        } finally {
            closeQuietly(brIn);
            closeQuietly(brOut);
        }

        try {
            JSONArray arrayIn = new JSONArray(sbIn.toString());
            JSONArray arrayOut = new JSONArray(sbOut.toString());
            // Index i is compared with arrayIn's length to tag each entry. For example, with 3
            // entries in the in file and 2 in the out file, indices 0–2 are tagged In and 3–4 are
            // tagged Out.
            JSONArray array = JSONUtil.concat(arrayIn, arrayOut);
            for (int i = 0; i < array.length(); i++) {
                HinanLandmarkData data = new HinanLandmarkData();
                JSONObject jsonObj = array.getJSONObject(i);
                data.Name = JSONUtil.getString(jsonObj, _MARKER_KEY_NAME);
                // Latitude and longitude are read as strings and handed to WGSLatLon. Later,
                // markers read its Lat and Lon values.
                data.LatLon = new WGSLatLon(JSONUtil.getString(jsonObj, _MARKER_KEY_LAT), JSONUtil.getString(jsonObj, _MARKER_KEY_LON));

                data.DosyaIcon = JSONUtil.getString(jsonObj, _MARKER_KEY_DOSYA_ICON);
                data.DosyaTitle = JSONUtil.getString(jsonObj, _MARKER_KEY_DOSYA_TITLE);
                data.DosyaDetail = JSONUtil.getString(jsonObj, _MARKER_KEY_DOSYA_DETAIL);
                data.KozuiIcon = JSONUtil.getString(jsonObj, _MARKER_KEY_KOZUI_ICON);
                data.KozuiTitle = JSONUtil.getString(jsonObj, _MARKER_KEY_KOZUI_TITLE);
                data.KozuiDetail = JSONUtil.getString(jsonObj, _MARKER_KEY_KOZUI_DETAIL);
                data.TsunamiIcon = JSONUtil.getString(jsonObj, _MARKER_KEY_TSUNAMI_ICON);
                data.TsunamiTitle = JSONUtil.getString(jsonObj, _MARKER_KEY_TSUNAMI_TITLE);
                data.TsunamiDetail = JSONUtil.getString(jsonObj, _MARKER_KEY_TSUNAMI_DETAIL);
                data.AllIcon = JSONUtil.getString(jsonObj, _MARKER_KEY_ALL_ICON);
                data.AllTitle = JSONUtil.getString(jsonObj, _MARKER_KEY_ALL_TITLE);
                data.AllDetail = JSONUtil.getString(jsonObj, _MARKER_KEY_ALL_DETAIL);
                if (i < arrayIn.length()) {
                    data.inOut = HinanInOut.In;
                } else {
                    data.inOut = HinanInOut.Out;
                }
                mHinanLandmarks.add(data);
            }
        } catch (JSONException e) {
            // A malformed element ends the loop. Sites already added stay in mHinanLandmarks.
            e.printStackTrace();
            return;
        }
    }

    /**
     * Accepts null so that it can be called on a stream that was never opened. Close failures are
     * only logged.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all site markers for the given hazard bit flag, removing the previous set first so
     * markers never pile up across selections.
     */
    void updateHinanLandmark(byte flag) {
        if (null == mHinanLandmarks) return;

        if (null != mMarkers)
            for (Marker m : mMarkers)
                m.remove();
        mMarkers = new ArrayList<>();


        for (HinanLandmarkData data : mHinanLandmarks) {
            String icon = "";
            String title = "";
            String snippet = "";
            int resID = 0;

            // All three bits together select the All* fields. Otherwise the first set bit in the
            // order Dosya, Kouzui, Tsunami decides. For example, flag 6 (Kouzui + Tsunami) uses
            // the Kozui fields, and flag 0 leaves icon empty, so no marker is added for that site.
            if (CommonUtil.hasBit(flag, _FLAG_DOSYA)
                    && CommonUtil.hasBit(flag, _FLAG_KOUZUI)
                    && CommonUtil.hasBit(flag, _FLAG_TSUNAMI)) {
                icon = data.AllIcon;
                title = data.AllTitle;
                snippet = data.AllDetail;
            } else if (CommonUtil.hasBit(flag, _FLAG_DOSYA)) {
                icon = data.DosyaIcon;
                title = data.DosyaTitle;
                snippet = data.DosyaDetail;
            } else if (CommonUtil.hasBit(flag, _FLAG_KOUZUI)) {
                icon = data.KozuiIcon;
                title = data.KozuiTitle;
                snippet = data.KozuiDetail;
            } else if (CommonUtil.hasBit(flag, _FLAG_TSUNAMI)) {
                icon = data.TsunamiIcon;
                title = data.TsunamiTitle;
                snippet = data.TsunamiDetail;
            }

            // Maps the icon text to a pin: "○" gives the plain pin, and both "△" and "△2" give the
            // warning pin. Any other icon text, including an empty one, leaves resID at 0.
            if (HinanInOut.In == data.inOut) {
                if (StringUtil.isEqual(icon, "○")) resID = _IMAGE_MARKER;//"○"
                else if (StringUtil.isEqual(icon, "△"))//"△"
                    resID = _IMAGE_MARKER_W;
                else if (StringUtil.isEqual(icon, "△2"))//"△2"
                    resID = _IMAGE_MARKER_W;
            } else {
                if (StringUtil.isEqual(icon, "○")) resID = _IMAGE_MARKER_BLUE;//"○"
                else if (StringUtil.isEqual(icon, "△"))//"△"
                    resID = _IMAGE_MARKER_W_BLUE;
                else if (StringUtil.isEqual(icon, "△2"))//"△2"
                    resID = _IMAGE_MARKER_W_BLUE;
            }

            // Sites with an unrecognized icon are skipped, so the number of markers can be smaller
            // than the number of sites.
            if (0 != resID) {
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(data.LatLon.Lat, data.LatLon.Lon));
                options.title(title);
                options.icon(BitmapDescriptorFactory.fromResource(resID));

                // The snippet is set only when the detail is non-empty. The info window then hides
                // its subtitle line.
                if (!StringUtil.isEmpty(snippet))
                    options.snippet(snippet);

                // The Marker returned by addMarker is kept so the next call can remove it.
                mMarkers.add(mMap.addMarker(options));
            }
        }
    }

    /**
     * マップ初期化
     *
     * @param map {@link com.google.android.gms.maps.GoogleMap}
     */
    @Override
    protected void MapInitOnReady(GoogleMap map) {
        // The base setup runs first. The remaining steps use mMap and HZTileOverlays, which this
        // class never assigns.
        super.MapInitOnReady(map);

        InfoWindowInit();

        mCategoryManager = new CategoryManager(this);
        mCategoryManager.setOnCategorySelect(new CategoryManager.OnCategorySelect() {
            @Override
            public void OnSelect(int category, CategoryManager.CodeAndName ca) {
                // Only categories 1, 3 and 4 act; 0, 2 and 5 are ignored. Category 1 moves the
                // camera to the chosen area at its zoom level.
                switch (category) {
                    case 0:
                        break;
                    case 1: //エリア選択
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ca.WGS.Lat, ca.WGS.Lon), ca.Zoom));
                        break;
                    case 2:
                        break;
                    case 3: //ハザードマップ選択
                        // All overlays are hidden, and then only the chosen ones are shown again.
                        // Without the reset, overlays from an earlier selection would stay
                        // visible.
                        int flag[] = ca.Flags;
                        for (TileOverlay tto : HZTileOverlays)
                            tto.setVisible(false);

                        byte byteFlag = 0x0;
                        for (int f : flag) {
                            // Flag values are 1-based overlay indices, so f = 1 shows
                            // HZTileOverlays[0]. A value outside 1..length throws
                            // ArrayIndexOutOfBoundsException.
                            HZTileOverlays[f - 1].setVisible(true);

                            // Flags 1, 2 and 3 become bits 1, 2 and 4. For example, Flags {1, 3}
                            // gives byteFlag 5.
                            if (1 == f) byteFlag |= _FLAG_DOSYA;
                            if (2 == f) byteFlag |= _FLAG_KOUZUI;
                            if (3 == f) byteFlag |= _FLAG_TSUNAMI;
                        }

                        // Choosing all three hazards shows a caution dialog. It warns that sites
                        // which may be unusable for some hazard types are also shown. Markers are
                        // still updated right after it opens.
                        if (CommonUtil.hasBit(byteFlag, _FLAG_DOSYA)
                                && CommonUtil.hasBit(byteFlag, _FLAG_KOUZUI)
                                && CommonUtil.hasBit(byteFlag, _FLAG_TSUNAMI)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(HazardActivity.this);
                            builder.setTitle("※注意事項※");
                            builder.setMessage("「①②③すべての災害想定区域」を選択した場合、すべての災害想定区域及び緊急避難場所が参考表示されます。そのため、災害の種類によっては、敷地の一部などが警戒区域内に入るため、原則利用できない緊急避難場所もしくは利用に際し注意が必要な緊急避難場所も表示されます（例えば、土砂災害警戒区域内にある緊急避難場所）ので、ご注意ください。\n　避難先の検討の際には、「災害情報切替」により、災害ごとのハザードマップを確認してください。");
                            // The OK button has an empty listener, so pressing it only dismisses
                            // the dialog.
                            builder.setPositiveButton(R.string.common_kiyaku_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }

                        updateHinanLandmark(byteFlag);
                        break;
                    case 4: //エリア選択(Kamomen)
                        // Only the Kamomen build acts on category 4. Picking the first extended
                        // area opens the area category 1, and any other area moves the camera.
                        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Kamomen) {
                            if (mCategoryManager.getAreasExt()[0].Code.equals(ca.Code)) {
                                mCategoryManager.ShowCategory(1, HazardActivity.this, true);
                            } else {
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ca.WGS.Lat, ca.WGS.Lon), ca.Zoom));
                            }
                        }
                        break;
                    case 5:
                        break;
                }
            }
        });

        // The hazard button reopens category 3, which is the path that changes overlays and
        // markers.
        ImageButton ib = (ImageButton) findViewById(R.id.select_category_hazard_image_button);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCategoryManager.ShowCategory(3, HazardActivity.this, true);
            }
        });

        // The area button opens category 4 on the Kamomen build and category 1 on all other
        // builds.
        ImageButton ib1 = (ImageButton) findViewById(R.id.select_category_area_image_button);
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Kamomen) {
            ib1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCategoryManager.ShowCategory(4, HazardActivity.this, true);
                }
            });
        } else {
            ib1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCategoryManager.ShowCategory(1, HazardActivity.this, true);
                }
            });
        }

        // Sets the upper arrow position for each category: 0.75 for the two area categories and
        // 0.25 for the hazard category.
        mCategoryManager.setUpperArrowPos(1, 0.75f);
        mCategoryManager.setUpperArrowPos(4, 0.75f);
        mCategoryManager.setUpperArrowPos(3, 0.25f);

        // Sites are loaded before category 3 is shown. This way a selection made from it finds
        // mHinanLandmarks filled, instead of updateHinanLandmark returning early on null.
        mCategoryManager.ShowCategory(0, HazardActivity.this, true);

        loadHinanLandmark();

        mCategoryManager.ShowCategory(3, HazardActivity.this, true);
    }

    /**
     * InfoWindow
     */
    private void InfoWindowInit() {
        // getInfoWindow returns null, so Google Maps keeps its default frame and fills it with the
        // view from getInfoContents.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;

                // setInfoWindowAdapterを指定しているとInfoWindowの外枠も併せてカスタマイズできます
                // 逆に言うと、未指定だとmarker.getTitle(), marker.getSnippet()に丸投げしてデフォルトのスタイルで生成するようです
            }

            @Override
            public View getInfoContents(Marker marker) {
                // 情報ウインドウのビューを生成します
                View view = getLayoutInflater().inflate(R.layout.layout_hazard_infowindow, null);

                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(marker.getTitle());

                TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
                // The subtitle is hidden when the marker has no snippet. That matches
                // updateHinanLandmark, which leaves the snippet unset for an empty detail.
                subtitle.setVisibility(View.VISIBLE);
                if (StringUtil.isEmpty(marker.getSnippet()))
                    subtitle.setVisibility(View.GONE);

                subtitle.setText(marker.getSnippet());

                return view;
            }
        });
    }

    /**
     * 数値のHZFlagValue変換
     *
     * @param level 数値
     * @return HZFlagValue
     */
    HZFlagValue numberToHZFlagValue(int level) {
        // Maps 0 to Visible, 1 to Warning and 2 to Invisible. Any other value, such as -1 or 3,
        // falls back to Visible.
        HZFlagValue res = HZFlagValue.Visible;
        HZFlagValue[] values = new HZFlagValue[]{HZFlagValue.Visible,
                HZFlagValue.Warning,
                HZFlagValue.Invisible
        };
        if (0 <= level && level < values.length)
            res = values[level];
        return res;
    }

    /**
     * Holds one evacuation site as parsed from the asset JSON: its position, its In/Out origin,
     * and icon, title and detail text for each hazard type and for all combined.
     */
    public class HinanLandmarkData implements Cloneable {
        public HinanInOut inOut;
        public String Name;
        public WGSLatLon LatLon;
        public String SubText;
        public String DosyaIcon;
        public String DosyaTitle;
        public String DosyaDetail;
        public String KozuiIcon;
        public String KozuiTitle;
        public String KozuiDetail;
        public String TsunamiIcon;
        public String TsunamiTitle;
        public String TsunamiDetail;
        public String AllIcon;
        public String AllTitle;
        public String AllDetail;

        @Override
        public HinanLandmarkData clone() {
            // Copies each string through StringUtil.StringNoNull and builds a new WGSLatLon from
            // LatLon. Any exception is logged and c is returned as it stands: null if super.clone
            // failed, otherwise a partly filled copy.
            HinanLandmarkData c = null;
            try {
                c = (HinanLandmarkData) super.clone();
                c.Name = StringUtil.StringNoNull(Name);
                c.LatLon = new WGSLatLon(LatLon);

                c.DosyaIcon = StringUtil.StringNoNull(DosyaIcon);
                c.DosyaTitle = StringUtil.StringNoNull(DosyaTitle);
                c.DosyaDetail = StringUtil.StringNoNull(DosyaDetail);
                c.KozuiIcon = StringUtil.StringNoNull(KozuiIcon);
                c.KozuiTitle = StringUtil.StringNoNull(KozuiTitle);
                c.KozuiDetail = StringUtil.StringNoNull(KozuiDetail);
                c.TsunamiIcon = StringUtil.StringNoNull(TsunamiIcon);
                c.TsunamiTitle = StringUtil.StringNoNull(TsunamiTitle);
                c.TsunamiDetail = StringUtil.StringNoNull(TsunamiDetail);
                c.AllIcon = StringUtil.StringNoNull(AllIcon);
                c.AllTitle = StringUtil.StringNoNull(AllTitle);
                c.AllDetail = StringUtil.StringNoNull(AllDetail);
                c.inOut = inOut;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }
    }

    enum HZFlagValue {
        Visible, Warning, Invisible,
    }

    /**
     * In marks sites from hinangps_in.json and Out marks those from hinangps_out.json. The value
     * decides between standard and blue pins.
     */
    enum HinanInOut {
        In, Out,
    }
}
