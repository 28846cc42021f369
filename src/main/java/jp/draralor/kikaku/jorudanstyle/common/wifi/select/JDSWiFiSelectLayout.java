/*
 * Provides an overlay listing Wi-Fi networks to pick from, kept GONE until open is called. open
 * shows the view, builds the list, stores the observer and a Handler, and registers itself with
 * the shared Wi-Fi state manager; close undoes each step. Tapping a row reports its position to
 * the observer and then closes the overlay. A connection reported by the state manager also closes
 * it, through the Handler. mObserver and mHandler are non-null only between open and close.
 */
package jp.draralor.kikaku.jorudanstyle.common.wifi.select;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.wifi.data.JDSWiFiData;
import jp.draralor.kikaku.jorudanstyle.common.wifi.state.JDSWiFiStateChangeBroadcastReceiveManager;
import jp.draralor.kikaku.jorudanstyle.common.wifi.state.JDSWiFiStateChangeBroadcastReceiveManagerInterface;

//----------------------------------------------------------------
// WiFi選択のレイアウト
//----------------------------------------------------------------
public class JDSWiFiSelectLayout extends FrameLayout implements JDSWiFiStateChangeBroadcastReceiveManagerInterface{

    //----------------------------------------------------------------
    // メンバ変数
    //----------------------------------------------------------------
    private JDSWiFiSelectLayoutInterface mObserver;
    /**
     * Null while the overlay is closed, which is how onConnected tells that the overlay is closed.
     */
    private Handler mHandler;

    //----------------------------------------------------------------
    // 初期化
    //----------------------------------------------------------------
    public JDSWiFiSelectLayout(Context context) {
        super(context);

        init(context);
    }

    public JDSWiFiSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public JDSWiFiSelectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * 初期化
     *
     * @param context コンテキスト
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this FrameLayout, so
        // findViewById on this view reaches them.
        inflater.inflate(R.layout.layout_select_wifi, this, true);

        // 初期タイミングではViewつぶしておく
        this.setVisibility(View.GONE);

        findViewById(R.id.imageview_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

    }

    //----------------------------------------------------------------
    // メソッド
    //----------------------------------------------------------------
    public void open(ArrayList<JDSWiFiData> array, JDSWiFiSelectLayoutInterface observer) {
        this.setVisibility(View.VISIBLE);

        ListInit(array);

        mObserver = observer;
        // new Handler() binds to the calling thread's Looper, so open must run on a thread that
        // has one, and posted work runs there.
        mHandler = new Handler();

        //WiFiの接続状態を監視するブロードキャストレシーバーの登録
        JDSWiFiStateChangeBroadcastReceiveManager.getInstance().start();
        //ObserverAdd
        JDSWiFiStateChangeBroadcastReceiveManager.getInstance().ObserverAdd(this);
    }

    /**
     * close may run twice for one tap: the row click calls onSelect, which closes this layout, and
     * then calls close again. The repeat does nothing harmful, because stop skips an unregistered
     * receiver and removing an absent observer changes nothing. stop unregisters the shared
     * receiver for all of its observers, not only this one.
     */
    public void close() {
        this.setVisibility(View.GONE);

        mObserver = null;
        mHandler = null;

        //WiFiの接続状態を監視するブロードキャストレシーバーの登録解除
        JDSWiFiStateChangeBroadcastReceiveManager.getInstance().stop();
        //ObserverRemove
        JDSWiFiStateChangeBroadcastReceiveManager.getInstance().ObserverRemove(this);
    }

    /**
     * リスト初期化
     *
     * @param array 設定配列
     */
    private void ListInit(ArrayList<JDSWiFiData> array) {

        JDSWiFiSelectAdapter adapter = new JDSWiFiSelectAdapter(getContext(), 0, array);

        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (mObserver != null) {
                    // arg2 is the row position, which matches the index in the list passed to open
                    // because the adapter wraps that same list.
                    mObserver.onSelect(arg2);
                }
                close();
            }
        });

        CommonUtil.updateListViewHeight(listview, adapter);
    }

    //----------------------------------------------------------------
    // 各種イベントハンドラ
    //----------------------------------------------------------------
    @Override
    public void onConnected(String SSID) {
        if (mHandler == null) {
            return;
        }

        // Posting delays close until the state manager's notify loop has returned; a direct call
        // on the notifying thread would remove this observer from the list that loop is walking.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //画面を閉じる
                close();
            }
        });
    }
}
