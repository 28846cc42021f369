/*
 * Converts between saved landmark spots and LandmarkData records, and refreshes the saved
 * landmarks from a network lookup by item ID. Landmarks reads the saved list and converts each
 * entry. Update replaces each saved entry with the server's version, removes entries the server
 * did not return, and then records the time. UpdateIsNeed uses that time to hold back refreshes
 * for three minutes. The time lives in this process-wide singleton and is read and written under
 * one lock object.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSMySpotLandmarkDataManager {

    // インスタンス
    private static final JDSMySpotLandmarkDataManager ourInstance = new JDSMySpotLandmarkDataManager();

    // 最終更新時間
    private long mLastUpdateTime = -1L;

    // 最終更新時間のためのロック用オブジェクト
    private Object mLockForLastUpdateTime = new Object();

    // 更新を許可する経過時間
    private static final long UPDATE_DURATION = 3 * 60 * 1000;

    /**
     * インスタンスを取得する
     *
     * @return インスタンス
     */
    public static JDSMySpotLandmarkDataManager getInstance() {
        return ourInstance;
    }

    /**
     * コンストラクタ
     */
    private JDSMySpotLandmarkDataManager() {
    }

    /**
     * マイスポットデータからLandmarkに変換する
     *
     * @param data マイスポットデータ
     * @return Landmark
     */
    public LandmarkData MySpotData2LandmarkData(JDSMySpotData data) {

        // References are assigned directly, so the area ID array and the coordinate object are
        // shared with the source spot, and mItemType is not carried over.
        LandmarkData res = new LandmarkData();
        res.ItemId = data.mItemID;
        res.Title = data.mName;
        res.MainText = data.mDetailText;
        res.LatLon = data.mLatLng;
        res.AreaIds = data.mAreaIDs;
        res.LogoImageUrl = data.mThumbnailURL;

        return res;

    }

    /**
     * LandmarkからマイスポットDataに変換する
     *
     * @param data Landmark
     * @return マイスポットデータ
     */
    public JDSMySpotData LandmarkData2MySpotData(LandmarkData data) {

        JDSMySpotData res = new JDSMySpotData();
        res.mItemID = data.ItemId;
        res.mName = data.Title;
        res.mDetailText = data.MainText;
        res.mLatLng = data.LatLon;
        res.mAreaIDs = data.AreaIds;
        res.mThumbnailURL = data.LogoImageUrl;
        // The type is always set to landmark, so if the ID is empty, equals falls back to matching
        // on the name and the landmark type.
        res.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;

        return res;

    }

    /**
     * マイスポットに登録されたランドマークデータを取得する
     *
     * @param context Context
     * @return ランドマークのリスト
     */
    public ArrayList<LandmarkData> Landmarks(Context context) {

        // 取得
        ArrayList<JDSMySpotData> array = JDSMySpotDataManager.getInstance().Data(context, MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);

        ArrayList<LandmarkData> res = new ArrayList<LandmarkData>();

        // Listが空ではない場合
        if (!CommonUtil.isListEmpty(array)) {
            // 変換
            for (JDSMySpotData myspot : array) {

                LandmarkData landmark = MySpotData2LandmarkData(myspot);

                // 追加
                res.add(landmark);

            }
        }

        return res;

    }

    /**
     * マイスポットに登録されたランドマークデータを更新する
     *
     * @param context Context
     */
    public void Update(Context context) {

        // The IDs come in the saved list's order; an entry without an ID adds a null here.
        ArrayList<String> itemIDs = JDSMySpotDataManager.getInstance().ItemIDArray(context, MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);

        // ListがnullもしくはListの中にデータがいない場合は何もしない
        if (CommonUtil.isListEmpty(itemIDs)) {
            // These early returns skip the timestamp at the end, so the last update time keeps its
            // old value, and with no earlier update UpdateIsNeed stays true.
            LogManager.d("list is empty.");
            return;
        }

        LogManager.d("update");

        // ランドマークデータを更新するためにアイテムIDでWeb検索する
        LandmarkDataLoader loader = new LandmarkDataLoader();
        // All IDs go out in one request, e.g. ["A1","B2"] becomes "A1,B2".
        String itemIDsStr = StringUtil.array2SeparateString(itemIDs, ",");
        loader.setItemId(itemIDsStr);
        List<LandmarkData> landmarksFromNetwork = loader.doLoadLandmark(context);

        // 取得できなかった場合は何もしない
        if (CommonUtil.getListSize(landmarksFromNetwork) == 0) {
            LogManager.d("load result is empty.");
            return;
        }

        // マイスポットと比較して、一致している情報のみ更新
        for (int i = 0; i < CommonUtil.getListSize(itemIDs); ++i) {

            // マイスポットのアイテムID
            String itemID = itemIDs.get(i);

            // Web検索したデータから一致するデータを取得する
            LandmarkData landmark = null;
            // This is a linear scan for each saved ID, and the first returned entry with a
            // matching ItemId wins.
            for (int j = 0; j < CommonUtil.getListSize(landmarksFromNetwork); ++j) {
                LandmarkData landmarkFromNetwork = landmarksFromNetwork.get(j);
                if (StringUtil.isEqual(landmarkFromNetwork.ItemId, itemID)) {
                    landmark = landmarkFromNetwork;
                    break;
                }
            }

            // An ID the server does not return is dropped from the saved spots. If the load
            // returns no entries, nothing is removed.
            if (landmark == null) {
                // マイスポットにのみ存在するアイテムは、削除
                JDSMySpotData myspot = JDSMySpotDataManager.getInstance().ItemID2Data(context, MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, itemID);
                // The stored entry is looked up again by ID; it is null if that entry is no longer
                // in the saved list.
                if (myspot != null) {
                    JDSMySpotDataManager.getInstance().DataRemove(context, MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, myspot);
                    LogManager.d(String.format("remove[%s]", myspot.mItemID));
                }
            } else {
                // Web検索の結果と合致する場合は、置き替え
                JDSMySpotData myspot = LandmarkData2MySpotData(landmark);
                // DataReplace finds the stored entry by its ID and overwrites it in place, so the
                // list order is kept. Only the fields LandmarkData carries survive, with the type
                // forced to landmark.
                JDSMySpotDataManager.getInstance().DataReplace(context, MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, myspot);
            }

        }

        // 最終更新情報を更新する
        UpdateSetLastTime(System.currentTimeMillis());

    }

    /**
     * マイスポットに登録されたランドマークデータを更新する必要があるかチェックする
     *
     * @return true : 更新が必要, false : 更新は不要
     */
    public boolean UpdateIsNeed() {
        // Both branches below overwrite this value.
        boolean isNeed = true;

        // 最終更新時間保持しているかチェック
        long lastUpdateTime;
        // The read takes the same lock as the writer, so a non-volatile 64-bit long is read whole.
        synchronized (mLockForLastUpdateTime) {
            lastUpdateTime = mLastUpdateTime;
        }

        // The starting value of -1 means no update has finished in this process.
        if (lastUpdateTime < 0) {
            // フラグが立ってない場合は、必ず更新
            isNeed = true;
        } else {
            // 経過時間をチェック
            long time = System.currentTimeMillis();

            // 更新を許可する時間が経過したらtrueを返す
            if (time > (lastUpdateTime + UPDATE_DURATION)) {
                isNeed = true;
            } else {
                isNeed = false;
            }
        }

        return isNeed;

    }

    /**
     * 最終更新日時を設定する
     *
     * @param time 時間
     */
    private void UpdateSetLastTime(long time) {
        synchronized (mLockForLastUpdateTime) {
            mLastUpdateTime = time;
        }
    }

}
