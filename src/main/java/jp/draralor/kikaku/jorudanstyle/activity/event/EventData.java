/*
 * Holds one event record as read by EventDataLoader, and builds event image URLs from image names.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

import android.content.Context;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.CustomDataAction;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class EventData extends APIData {
    /**
     * An empty value marks a placeholder row in EventAdapter and stops EventActivity from opening
     * the detail screen.
     */
    public String ItemId;                // 記事ID
    public String ShopId;                // お店ID
    public String ShopName;                // お店名
    public String[] AreaIds;                // 都道府県ID
    public String[] LandmarkIds;            // ランドマークID

    /**
     * If either date is null, getEventCount skips the event and EventAdapter leaves its date text
     * blank.
     */
    public Calendar StartDate;            // イベント開始日
    public Calendar EndDate;            // イベント終了日
    public String EventDays;

    public String Title;
    public String MainText;
    public String Admission;
    public String Place;
    public String Access;
    public String Inquiry;

    public String Holiday;                // 休業日
    public WGSLatLon LatLon;
    public String Memo;

    public CustomDataAction Action;    // 独自アクション

    /**
     * 画像名からUrlを作成する
     * @param context
     * @param imageName 画像名
     * @return URL文字列。画像名が無効な場合はnull
     */
    @Override
    public String hash2Url(Context context, String imageName){
        // Returns null for a null or empty name; otherwise it appends "hash=" and the name to the
        // base URL held in a string resource.
        if(imageName==null||imageName.isEmpty())return null;
        return context.getString(R.string.url_event_image)+"hash="+imageName;
    }
}
