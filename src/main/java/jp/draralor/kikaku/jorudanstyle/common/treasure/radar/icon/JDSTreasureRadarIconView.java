/*
 * Moves a radar icon up and down inside its parent view, one queued signal value at a time. init
 * must run first, because it creates the queue and sets the Ready state. After that,
 * SignalQueueEnqueue may be called. On each update call, the Ready state dequeues the next signal
 * and switches to Processing. Processing then slides Y from the previous signal's position to the
 * new one over MOVE_TIME_MAX ms while changing alpha. When the time has passed, it commits the
 * signal and returns to Ready. YPos2Signal turns the icon's current Y back into a signal value for
 * other views.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar.icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.collection.JDSQueue;
import jp.draralor.kikaku.jorudanstyle.common.treasure.JDSTreasureUtil;

public class JDSTreasureRadarIconView extends ImageView
{
    public JDSTreasureRadarIconView(Context context) { super(context); }
    public JDSTreasureRadarIconView(Context context, AttributeSet attrs) { super(context, attrs); }
    public JDSTreasureRadarIconView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    // 新しい信号の追加
    public void SignalQueueEnqueue(int signal)
    {
        // mSignalQueue is null until init runs, so this must be called only after init.
        mSignalQueue.enqueue(signal);
    }

    // 初期化
    public void init()
    {
        mMoveSignal = 0;
        mMoveSignalNext = 0;
        mMoveState = CommonUtil.State.Ready;
        mMoveStartDate = new Date();
        // The queue is built with SIGNAL_QUEUE_MAX (10) as its size argument.
        mSignalQueue = new JDSQueue<>(SIGNAL_QUEUE_MAX);
    }

    // 更新
    public void update()
    {
        Date date = new Date();
        MoveUpdate(date);    // 移動更新
    }

    // 移動更新
    private void MoveUpdate(Date date)
    {
        // 状態別更新
        if (mMoveState == CommonUtil.State.Ready) { MoveUpdateReady(date); }
        // This is not an else-if. When the Ready branch dequeues a signal and switches to
        // Processing, the same update call also runs Processing with an elapsed time of about
        // zero, so movement starts in that frame.
        if (mMoveState == CommonUtil.State.Processing) { MoveUpdateProcessing(date); }
    }

    // 移動更新(Ready時)
    private void MoveUpdateReady(Date date)
    {
        // キューにデータがあれば処理開始
        if (mSignalQueue.size() != 0)
        {
            // Only the target is set here. mMoveSignal still holds the last committed signal, so
            // the move starts from where the icon last settled.
            mMoveSignalNext = mSignalQueue.dequeue();   // 次の信号値

            mMoveState = CommonUtil.State.Processing;   // 処理中への状態遷移
            mMoveStartDate = date;                      // 移動開始日更新
            setAlpha(1);
        }
    }

    // 移動更新(Processing時)
    private void MoveUpdateProcessing(Date date)
    {
        int time = CommonUtil.diffMilliSecond(mMoveStartDate, date);
        float cnt = time / ((float)MOVE_TIME_MAX);
        cnt = CommonUtil.clamp(cnt, 0.0f, 1.0f);

        // The test is strictly greater-than, so at exactly 500 ms the else branch still runs with
        // cnt 1. This branch does not call setY, so the icon stays at its last interpolated
        // position.
        if (time > MOVE_TIME_MAX)   // 移動時間を過ぎたら次のデータへ
        {
            mMoveSignal = mMoveSignalNext;

            mMoveState = CommonUtil.State.Ready;
            setAlpha(1);
        }
        else
        {
            // フェード
            double alphaMax = CommonUtil.LerpARC(cnt);
            // Alpha is 1 minus LerpARC(cnt) for the current fraction of the move.
            float alphaValue = 1 - (float)alphaMax;
            setAlpha(alphaValue);

            // 位置
            float iconX = IconXPos();                                   // アイコンのX座標
            float iconYBegin = Signal2YPos(mMoveSignal);                // 移動元のY座標
            float iconYEnd = Signal2YPos(mMoveSignalNext);              // 移動先のY座標
            // Example: parent height 1000 and icon height 100 give an IconYMax of 900. If
            // Signal2Percent returns 0.2 and 0.5, Y begins at 180, ends at 450, and the full move
            // is 270.
            float iconYMoveMax = iconYEnd-iconYBegin;                   // Y座標移動最大量
            float iconYMove = iconYMoveMax * (float)CommonUtil.LerpSFS(cnt);    // 現在のY座標移動量
            float iconY = iconYBegin + iconYMove;                       // Y座標
            // This keeps the icon's top edge between 0 and IconYMax, so the whole icon stays
            // inside the parent.
            iconY = CommonUtil.clamp(iconY, 0.0f, IconYMax());          // IconのY座標は画面内に制限する
            setX(iconX);
            setY(iconY);
        }
    }

    // 親Viewからアイコン位置を計算する
    private float IconXPos()
    {
        // The cast assumes the icon's parent is a View. Before layout, both widths are 0.
        View parent = (View)getParent();
        int parentWidth = parent.getWidth();        // 親の幅
        int iconWidth = this.getWidth();            // アイコンの幅
        // This centers the icon horizontally. Example: parent 1080 and icon 120 give 540 - 60 =
        // 480.
        float res = parentWidth * 0.5f - iconWidth * 0.5f;  // アイコンの座標を計算
        return res;
    }

    // 親Viewからアイコンの最大Y座標を計算する
    private float IconYMax()
    {
        View parent = (View)getParent();
        int parentHeight = parent.getHeight();      // 親の高さ
        int iconHeight = this.getHeight();          // アイコンの高さ
        // This is the largest top coordinate that still keeps the whole icon inside the parent.
        float res = parentHeight - iconHeight;      // 最大Y値
        return res;
    }

    // 信号値を座標に変換する
    private float Signal2YPos(int signal)
    {
        float yMax = IconYMax();                    // 最大Y座標
        float res = yMax * JDSTreasureUtil.Signal2Percent(signal);      // 百分率からY座標を算出
        return res;
    }

    // 現在位置から信号値を計算する
    public int YPos2Signal()
    {
        float yMax = IconYMax();                    // 最大Y座標
        float y = getY();
        // This is the inverse of Signal2YPos. Example: y 450 with yMax 900 passes 0.5 to
        // Percent2Signal.
        int res = JDSTreasureUtil.Percent2Signal(y / yMax);      // 百分率を信号値に変換
        return res;
    }

    // ======= 固定値
    private static final int SIGNAL_QUEUE_MAX = 10;        //信号値キューの最大値
    /**
     * Duration of one move in milliseconds, compared against diffMilliSecond.
     */
    private static final int MOVE_TIME_MAX = 500;          //移動時間の最大値

    // ===== 実行時変数
    private int mMoveSignal = 0;                    //移動中の信号値
    /**
     * This becomes mMoveSignal only when a move finishes.
     */
    private int mMoveSignalNext = 0;                //次の信号値
    private CommonUtil.State mMoveState;            //移動状態
    private Date mMoveStartDate;                    //移動開始日
    /**
     * SignalQueueEnqueue fills this queue, and one entry is taken out per move.
     */
    private JDSQueue<Integer> mSignalQueue;         //信号の蓄積
}
