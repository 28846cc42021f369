/*
 * Helpers for the stamp screens: converting birth year/month between a two-item list, the "YYYYMM"
 * registration string and a "YYYY/M" display string, building numbered text keys for sending, and
 * marking or filtering JDSStampAPIData items against a group's saved stamps. The stamp-mark and
 * button methods read the JDSStampSettingDataManager singleton, so its list must already be
 * loaded. updateRightButton uses the group's GROUPSTATE to show either the register button or the
 * state button, and wires both to open the matching activity.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.regist.JDSStampRegistPreferenceActivity;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

/**
 * スタンプ機能便利クラス
 */
public class JDSStampUtil {

    // アンケートタイプ
    public enum EnqueteType{
        Fixed,      // 固定タイプ
        Variable,   // 変動タイプ
    }

    /**
     * The Yamaman build target uses the variable enquete, matching the mEnquetes list in
     * JDSStampSettingData; every other target falls back to the fixed one.
     */
    public static EnqueteType enqueteType(){
        if( JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman){
            // 変動タイプ
            return EnqueteType.Variable;
        }
        // 標準は固定タイプ
        return EnqueteType.Fixed;
    }


    /**
     * 送信パラメータのTEXT項目のキーを取得する
     * @return KEY
     */
    public static String getSendTextKey(int no){
        // Zero-pads the number to at least two digits, so 3 gives "text03" and 12 gives "text12".
        return String.format("text%1$02d",no);
    }

    /**
     * 年・月のアレイを 「YYYYMM」形式の日付文字列に変換する
     * @param birth
     * @return
     */
    public static String birthArray2RegistBirthString(ArrayList<String> birth){
        String retBirth = "";
        int year;
        int month;

        // A null list or one without exactly two items (year, month) yields the fallback "190001"
        // instead of throwing.
        if( birth == null ){ retBirth = "190001"; return retBirth; }
        if( birth.size() != 2 ){ retBirth = "190001";  return retBirth; }

        // 年
        year   = Integer.parseInt(birth.get(0));
        // 月
        month  = Integer.parseInt(birth.get(1));

        // Year is padded to four digits and month to two, so ["1985","4"] becomes "198504".
        retBirth = String.format("%1$04d",year) + String.format("%1$02d",month);

        return retBirth;
    }

    /**
     * 「YYYYMM」形式の日付文字列をアレイに変換
     * @param registBirth
     * @return
     */
    public static ArrayList<String> registBirthString2BirthArray(String registBirth){
        ArrayList<String> array;

        // 年
        int year;
        // 月
        int month;

        // Only a non-empty string of exactly six characters is parsed; anything else gives an
        // empty list, which registBirthString2ShowBirthString treats as "show nothing".
        if( StringUtil.isEmpty(registBirth) ){ return new ArrayList<String>(); }
        if( registBirth.length() != 6 ){ return new ArrayList<String>(); }

        // 年(YYYY)
        String yearString = registBirth.substring(0, 4);
        // 月(MM)
        String monthString = registBirth.substring(4, 6);

        // Parsing drops leading zeros, so "198504" gives ["1985","4"], not "04"; that is the same
        // shape birthArray2RegistBirthString accepts back.
        year   = Integer.parseInt(yearString);
        month  = Integer.parseInt(monthString);

        array = new ArrayList<String>();
        array.add( String.valueOf(year) );
        array.add( String.valueOf(month) );

        return array;
    }


    /**
     * 「YYYYMM」形式の日付文字列を表示用に変更
     * @param registBirth
     * @return
     */
    public static String registBirthString2ShowBirthString(String registBirth){
        String retBirth = "";
        ArrayList<String> array;

        // 年
        int year;
        // 月
        int month;

        // Reuses the string-to-list conversion so the six-character check lives in one place; its
        // empty list makes the size check below return "".
        array = registBirthString2BirthArray(registBirth);

        if( array == null ){ return retBirth; }
        if( array.size() != 2 ){ return retBirth; }

        // 年
        year   = Integer.parseInt(array.get(0));
        // 月
        month  = Integer.parseInt(array.get(1));

        // Month is not padded, so "198504" is shown as "1985/4".
        retBirth = String.valueOf(year) + "/" + String.valueOf(month);

        return retBirth;
    }

    /**
     * スタンプデータからスタンプ済みのアイテムをチェックするメソッド
     * @param groupID
     * @param datas
     */
    public static void setStampDataToItems(String groupID, List<JDSStampAPIData> datas) {
        // Marks items in place; nothing is returned.
        if( datas == null ){ return; }

        JDSStampSettingData item = JDSStampSettingDataManager.getInstance().get(groupID);
        // With no saved setting for the group every item is reset to unstamped.
        if( item == null ){
            // 未登録　すべてOFF
            for( JDSStampAPIData data : datas ){
                data.IsStamped = false;
            }
            return;
        }

        JDSStampAPIData target;
        // Each saved stamp with a content ID marks the first item whose ItemId matches; items with
        // no matching stamp keep whatever IsStamped value they already had.
        for( JDSStampData stamp : item.mStamps ){
            if( StringUtil.isEmpty(stamp.mContentID) ){ continue; }

            target = getAPIData(datas,stamp.mContentID);
            if( target != null ) {
                target.IsStamped = true;
            }
        }
    }

    /**
     * APIデータリストとIDからAPIデータを取得するメソッド
     * @param datas
     * @param itemID
     * @return
     */
    private static JDSStampAPIData getAPIData(List<JDSStampAPIData> datas, String itemID) {
        if( datas == null ){ return null; }

        // Linear search returning the first match, or null when no item has this ID.
        for( JDSStampAPIData data : datas ){
            if( data.ItemId.equals(itemID) ){
                return data;
            }
        }
        return null;
    }

    /**
     * スタンプ済みアイテムを取得するメソッド
     * @param datas
     * @return　スタンプ済みアイテムリスト
     */
    public static List<JDSStampAPIData> getStampedList(List<JDSStampAPIData> datas) {
        // Unlike setStampDataToItems, this does not check for a null list, so callers must pass
        // one; an empty list gives an empty result.
        List<JDSStampAPIData> res = new ArrayList<JDSStampAPIData>();

        for( JDSStampAPIData data : datas ){
            if( data.IsStamped ){
                res.add(data);
            }
        }
        return res;
    }

    /**
     * アイテムIDのリストを取得するメソッド
     * @param datas
     * @return　アイテムIDリスト
     */
    public static ArrayList<String> getItemIDList(List<JDSStampAPIData> datas) {
        // Keeps the input order, one ID per item, duplicates included.
        ArrayList<String> res = new ArrayList<String>();

        for( JDSStampAPIData data : datas ){
            res.add(data.ItemId);
        }
        return res;
    }

    /**
     * 右上ボタンの表示変更・イベントリスナの設定
     */
    public static void updateRightButton(final Activity activity,
                                         final String groupID,
                                         final int settingStampNum,
                                         final ArrayList<String> contentIDs){

        // Visibility is refreshed before listeners are attached; both target the same two buttons,
        // button_regist and button_state.
        updateRightButtonVisible(activity, groupID);
        updateRightButtonListener(activity, groupID, settingStampNum, contentIDs);
    }


    private static void updateRightButtonVisible(Activity activity, String groupID) {
        JDSStampSettingData.GROUPSTATE state = JDSStampSettingDataManager.getInstance().getGroupState(groupID);

        // Both buttons are hidden first so that at most one is visible after the switch, even when
        // the state changed since the last call.
        activity.findViewById(R.id.button_regist).setVisibility(View.GONE);
        activity.findViewById(R.id.button_state).setVisibility(View.GONE);

        // UNREGISTERD shows the register button; QR and SUBSCRIBE share the state button and
        // differ only in its label.
        switch (state){
            case UNREGISTERD:
                activity.findViewById(R.id.button_regist).setVisibility(View.VISIBLE);
                ((Button)activity.findViewById(R.id.button_regist)).setText("+" + activity.getString(R.string.regist));
                break;

            case QR:
                activity.findViewById(R.id.button_state).setVisibility(View.VISIBLE);
                ((Button)activity.findViewById(R.id.button_state)).setText("+" + activity.getString(R.string.stamp_qr_cam));
                break;

            case SUBSCRIBE:
                activity.findViewById(R.id.button_state).setVisibility(View.VISIBLE);
                ((Button)activity.findViewById(R.id.button_state)).setText("+" + activity.getString(R.string.stamp_qr_subscribe));
                break;

            default:
                break;
        }
    }

    private static void updateRightButtonListener(final Activity activity,
                                                  final String groupID,
                                                  final int settingStampNum,
                                                  final ArrayList<String> contentIDs) {

        activity.findViewById(R.id.button_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens registration with the group ID and the stamp count the group is configured
                // with ("NUM").
                Intent intent = new Intent(activity, JDSStampRegistPreferenceActivity.class);
                intent.putExtra("GROUP_ID",groupID);
                intent.putExtra("NUM",settingStampNum);

                activity.startActivity(intent);
                activity.overridePendingTransition(R.animator.slide_in_right,R.animator.slide_out_left);
            }
        });

        activity.findViewById(R.id.button_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again at click time rather than captured, so a click follows
                // the current saved setting even if the button was set up under another state.
                JDSStampSettingData.GROUPSTATE state = JDSStampSettingDataManager.getInstance().getGroupState(groupID);

                Intent intent = null;

                switch (state){
                    // Any state without a destination leaves intent null, which is logged and
                    // nothing is started.
                    default:
                    case UNREGISTERD:
                        break;
                    case QR:
                        intent = new Intent(activity, JDSStampQRActivity.class);
                        // The QR screen receives the content ID list passed to updateRightButton.
                        intent.putStringArrayListExtra("ARRAY",contentIDs);
                        break;
                    case SUBSCRIBE:
                        intent = new Intent(activity, JDSStampStateActivity.class);
                        // setFlags replaces any flags; NO_HISTORY keeps the state screen off the
                        // back stack once the user leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        break;
                }

                if( intent == null ){
                    LogManager.e("intent == null");
                }else{
                    intent.putExtra("GROUP_ID",groupID);

                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        });
    }
}
