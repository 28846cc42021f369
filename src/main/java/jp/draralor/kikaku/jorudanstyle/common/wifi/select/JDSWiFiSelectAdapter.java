/*
 * Adapts a list of JDSWiFiData to ListView rows, each showing the network's SSID and a
 * signal-strength icon. A row is inflated from list_item_wifi only when no recycled view is
 * supplied. Every field is set again on each call, so a recycled row never keeps an earlier item's
 * text or icon.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.wifi.JDSWiFiCommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;

//----------------------------------------------------------------
// JDSWiFiSelectのアダプタ
//----------------------------------------------------------------
public class JDSWiFiSelectAdapter extends ArrayAdapter<JDSWiFiData>{


    //----------------------------------------------------------------
    // メンバ変数
    //----------------------------------------------------------------
    private LayoutInflater mLayoutInflater;

    //----------------------------------------------------------------
    // 初期化
    //----------------------------------------------------------------

    /**
     * 初期化
     *
     * @param context コンテキスト
     * @param textViewResourceId テキスト
     * @param objects オブジェクト配列
     */
    public JDSWiFiSelectAdapter(Context context, int textViewResourceId, List<JDSWiFiData> objects) {
        super(context, textViewResourceId, objects);

        // The inflater is fetched once here and reused for every row.
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //----------------------------------------------------------------
    // メソッド
    //----------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        final JDSWiFiData item = getItem(position);

        if(convertView == null){
            // With a null parent, the layout parameters of the XML root are not applied; the
            // ListView gives the row its own.
            convertView = mLayoutInflater.inflate(R.layout.list_item_wifi, null);
        }

        ((TextView)convertView.findViewById(R.id.textview_name)).setText(item.mSSID);
        ((TextView)convertView.findViewById(R.id.textview_name)).setTextColor(convertView.getResources().getColor(R.color.color_text));

        // mSignalLevel is used directly as an index into this list, so it must lie between 0 and
        // the list size minus 1. For example, level 2 picks the third image, while a level equal
        // to the list size throws IndexOutOfBoundsException.
        ArrayList<Integer> images = JDSWiFiCommonUtil.SignalLevelImages();
        ((ImageView)convertView.findViewById(R.id.imageview)).setImageResource(images.get(item.mSignalLevel));

        return convertView;
    }
}
