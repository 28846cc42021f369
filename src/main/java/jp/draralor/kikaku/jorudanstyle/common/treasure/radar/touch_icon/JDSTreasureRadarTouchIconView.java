/*
 * Shows a touch icon beside the radar icon whenever the signal at the radar icon's current height
 * is strong enough for the target treasure. init(data) must run before update, since update reads
 * mTargetData and the state fields that init sets. Each update converts the radar icon's Y into an
 * RSSI through YPos2Signal and Signal2RSSI. That RSSI drives a four-state machine: Invisible fades
 * in once RSSI reaches mBLERSSICanGet, and Visible fades out once it drops below. A repeating
 * horizontal pulse starts when a fade-in finishes and stops when a fade-out begins. The position
 * follows the radar icon on every frame.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar.touch_icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.JDSTreasureUtil;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.icon.JDSTreasureRadarIconView;

public class JDSTreasureRadarTouchIconView extends ImageView
{
    public JDSTreasureRadarTouchIconView(Context context)
    {
        super(context);
    }

    public JDSTreasureRadarTouchIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public JDSTreasureRadarTouchIconView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // 初期化
    public void init(JDSTreasureData data)
    {
        // 見えない
        setAlpha(0);
        // The view starts fully transparent and in the Invisible state, so the first update only
        // checks whether RSSI is high enough to fade in.
        setVisibility(View.INVISIBLE);
        mAlphaState = CommonUtil.VisibleState.Invisible;
        mAlphaStart = 0;
        mAlphaStartDate = new Date();

        // 非動作中
        mScaleState = CommonUtil.State.Ready;
        mScaleStartDate = new Date();

        // ターゲットデータ
        mTargetData = data;
    }

    // 更新
    public void update(JDSTreasureRadarIconView iconView)
    {
        Date date = new Date();
        VisibleUpdate(date, iconView);    // 可視化更新
        PositionUpdate(iconView);        // 位置更新
        // Visibility runs first, so a ScaleStart or ScaleStop triggered in this frame already
        // takes effect in ScaleUpdate.
        ScaleUpdate(date);              // 拡縮更新
    }

    // 可視化更新
    private void VisibleUpdate(Date date, JDSTreasureRadarIconView iconView)
    {
        // 状態別更新(可視／不可視／フェードイン／フェードアウト)
        if (mAlphaState == CommonUtil.VisibleState.Visible) { VisibleUpdateVisible(date, iconView); }
        // This is an if-chain, not else-if. Invisible→FadeIn and Visible→FadeOut each fall through
        // to the matching fade handler in the same call, with an elapsed time of about zero.
        if (mAlphaState == CommonUtil.VisibleState.Invisible) { VisibleUpdateInvisible(date, iconView); }
        if (mAlphaState == CommonUtil.VisibleState.FadeIn) { VisibleUpdateFadeIn(date, iconView); }
        if (mAlphaState == CommonUtil.VisibleState.FadeOut) { VisibleUpdateFadeOut(date, iconView); }
    }
    // 可視化更新(Visible時)
    private void VisibleUpdateVisible(Date date, JDSTreasureRadarIconView iconView)
    {
        int signal = iconView.YPos2Signal();    // 現在のY座標から信号値を割り出す
        int rssi = JDSTreasureUtil.Signal2RSSI(mTargetData, signal);    // RSSI値を算出する

        if (rssi < mTargetData.mBLERSSICanGet)  // 取得可能なRSSI値を下回ったらフェードアウト状態へ遷移
        {
            // The state is Visible here, so the alpha captured is the 1 set when the fade-in
            // finished.
            mAlphaStart = getAlpha();           // 始点のアルファ値を取得
            mAlphaStartDate = new Date();       // 開始日を記録
            mAlphaState = CommonUtil.VisibleState.FadeOut;
            // The view stays VISIBLE while fading out and becomes INVISIBLE only once the fade
            // ends.
            setVisibility(View.VISIBLE);
            // The pulse stops for the fade-out, and scaleX goes back to 1.
            ScaleStop();
        }
    }
    // 可視化更新(Invisible時)
    private void VisibleUpdateInvisible(Date date, JDSTreasureRadarIconView iconView)
    {
        int signal = iconView.YPos2Signal();    // 現在のY座標から信号値を割り出す
        int rssi = JDSTreasureUtil.Signal2RSSI(mTargetData, signal);    // RSSI値を算出する

        if (rssi >= mTargetData.mBLERSSICanGet) // 取得可能なRSSI値以上になったらフェードイン状態へ遷移
        {
            // Invisible is entered only from init or at the end of a fade-out, and both set alpha
            // to 0, so the fade normally starts from 0.
            mAlphaStart = getAlpha();           // 始点のアルファ値を取得
            mAlphaStartDate = new Date();       // 開始日を記録
            mAlphaState = CommonUtil.VisibleState.FadeIn;
            setVisibility(View.VISIBLE);
        }
    }
    // 可視化更新(FadeIn時)
    private void VisibleUpdateFadeIn(Date date, JDSTreasureRadarIconView iconView)
    {
        // フェードイン時間を過ぎたなら、可視状態へ遷移
        int time = CommonUtil.diffMilliSecond(mAlphaStartDate, date);
        // cnt is the fraction of ALPHA_TIME_MAX (200 ms) that has elapsed, clamped to 0..1.
        float cnt = time / ((float)ALPHA_TIME_MAX);
        cnt = CommonUtil.clamp(cnt, 0.0f, 1.0f);

        // 過ぎているなら...
        if (time > ALPHA_TIME_MAX)
        {
            setAlpha(1);
            mAlphaState = CommonUtil.VisibleState.Visible;
            setVisibility(View.VISIBLE);

            // The pulse runs only once the icon is fully visible.
            ScaleStart(date);   // 拡縮アニメ開始
        }
        else
        {
            float animAlpha = 1 - mAlphaStart;  // アニメーション中のアルファ値
            // Example: with mAlphaStart 0, animAlpha is 1, so alpha equals LerpFS(cnt).
            float alpha = (float)(mAlphaStart + animAlpha * CommonUtil.LerpFS(cnt));
            alpha = CommonUtil.clamp(alpha, 0.0f, 1.0f);
            setAlpha(alpha);
        }
    }
    // 可視化更新(FadeOut時)
    private void VisibleUpdateFadeOut(Date date, JDSTreasureRadarIconView iconView)
    {
        // フェードアウト時間を過ぎたなら、不可視状態へ遷移
        int time = CommonUtil.diffMilliSecond(mAlphaStartDate, date);
        float cnt = time / ((float)ALPHA_TIME_MAX);
        cnt = CommonUtil.clamp(cnt, 0.0f, 1.0f);

        // 過ぎているなら...
        if (time > ALPHA_TIME_MAX)
        {
            setAlpha(0);
            mAlphaState = CommonUtil.VisibleState.Invisible;
            setVisibility(View.INVISIBLE);
        }
        else
        {
            // This equals mAlphaStart × (1 − LerpFS(cnt)), which falls from the starting alpha
            // toward 0.
            float alpha = (float)(mAlphaStart - mAlphaStart * CommonUtil.LerpFS(cnt));
            alpha = CommonUtil.clamp(alpha, 0.0f, 1.0f);
            setAlpha(alpha);
        }
    }

    // 位置更新
    private void PositionUpdate(JDSTreasureRadarIconView iconView)
    {
        float x = iconView.getX();
        float y = iconView.getY();

        // This raises the icon by 70% of its own height. For example, a height of 100 places it 70
        // px above the radar icon's top, but never above the parent's top edge at 0.
        y -= getHeight() * 0.7f;    //アイコンの上に配置する感じで
        if (y < 0) { y = 0; }

        // Example: radar x 480 and width 120 put its right edge at 600. With this view's width of
        // 100, x is 600 − 30 = 570, overlapping the radar icon by 30 px.
        setX(iconView.getWidth() + x - getWidth() * 0.3f);    // アイコンの右側に少し重ねて配置
        setY(y);
    }

    // 拡縮開始
    private void ScaleStart(Date date)
    {
        mScaleState = CommonUtil.State.Processing;
        mScaleStartDate = new Date();
        setScaleX(1);
    }
    // 拡縮中断
    private void ScaleStop()
    {
        mScaleState = CommonUtil.State.Ready;
        setScaleX(1);
    }
    // 拡縮更新
    private void ScaleUpdate(Date date)
    {
        // 拡縮状態別に処理
        if (mScaleState == CommonUtil.State.Processing)
        {
            int time = CommonUtil.diffMilliSecond(mScaleStartDate, date);
            float cnt = time / ((float)SCALE_TIME_MAX);
            cnt = CommonUtil.clamp(cnt, 0.0f, 1.0f);

            // 拡縮時間を過ぎたなら、開始日を再設定
            if (time > SCALE_TIME_MAX)
            {
                // This restarts the cycle for the next frame. The current frame still uses cnt
                // clamped to 1.
                mScaleStartDate = new Date();
            }

            // 拡縮
            float animAlpha = SCALE_VALUE_MAX - SCALE_VALUE_MIN;  // 拡縮幅
            // The scale is 0.6 + (1 − LerpARC(cnt)) × 0.4. For example, if LerpARC returns 0.5,
            // scaleX is 0.8.
            float animAlphaMax = (float) (1.0 - CommonUtil.LerpARC(cnt)) * animAlpha;    // 現在の拡縮量
            float value = SCALE_VALUE_MIN + animAlphaMax;
            value = CommonUtil.clamp(value, SCALE_VALUE_MIN, SCALE_VALUE_MAX);
            setScaleX(value);
        }
    }

    // ====固定値
    static final int ALPHA_TIME_MAX = 200;  //アルファアニメーションの最大時間
    /**
     * Period in milliseconds of one pulse cycle, after which mScaleStartDate is reset.
     */
    static final int SCALE_TIME_MAX = 500;  //拡縮アニメーションの最大時間
    static final float SCALE_VALUE_MIN = 0.6f;   //拡縮アニメーションの最小値
    /**
     * scaleX stays within 0.6..1.0, and ScaleStart and ScaleStop both reset it to 1.
     */
    static final float SCALE_VALUE_MAX = 1.0f;   //拡縮アニメーションの最大値

    // ===== 実行時変数
    private JDSTreasureData mTargetData;
    /**
     * Cycles Invisible → FadeIn → Visible → FadeOut → Invisible, with each fade taking
     * ALPHA_TIME_MAX ms.
     */
    private CommonUtil.VisibleState mAlphaState;  //表示フェード状態
    private float mAlphaStart;   //開始アルファ値
    private Date mAlphaStartDate;//開始日付

    private CommonUtil.State mScaleState;  //拡縮アニメーション状態
    private Date mScaleStartDate;            //拡縮アニメーション開始日
}
