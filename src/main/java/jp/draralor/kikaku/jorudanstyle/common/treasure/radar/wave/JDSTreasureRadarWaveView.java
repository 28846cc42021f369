/*
 * Draws expanding arc waves on a light gray background, spawned at a rate and lifetime chosen by
 * the current level. init sets the level to Low and clears the waves; mWaves is null until init or
 * reset runs, so one of them must run before the first draw. Each update creates a wave when none
 * has been made yet or the level's interval has elapsed, removes waves older than the level's
 * lifetime, and stores each survivor's progress as mCnt in 0..1. onDraw draws every wave as an arc
 * whose size, position and opacity come from mCnt. A level change applies to existing waves too.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.radar.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSRGBA;
import jp.draralor.kikaku.jorudanstyle.common.treasure.radar.JDSTreasureRadarLevel;

public class JDSTreasureRadarWaveView extends View
{
    public JDSTreasureRadarWaveView(Context context)
    {
        super(context);
    }

    public JDSTreasureRadarWaveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public JDSTreasureRadarWaveView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 背景色を塗って...
        canvas.drawColor(this.getResources().getColor(R.color.color_lightgray2));

        // 背景の矩形を描画
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setColor(this.getResources().getColor(R.color.color_lightgray2));
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawRect(rect, p);

        // 波の描写
        for (JDSTreasureRadarWave wave : mWaves)
        {
            // Each wave is drawn with the current level's color and the progress stored at the
            // last update.
            drawWave(canvas, wave); // 波の描画
        }
    }

    // レベルの設定
    public void LevelSet(JDSTreasureRadarLevel level) { mLevel = level; }

    // レベルの取得
    public JDSTreasureRadarLevel Level() { return mLevel; }

    // 初期化
    public void init()
    {
        LevelSet(JDSTreasureRadarLevel.Low);
        reset();
    }

    // 更新
    public void update()
    {
        Date date = new Date();
        createIfNeed(date);
        destroyIfNeed(date);
        updateState(date);
    }

    // リセット
    public void reset()
    {
        mWaves = new ArrayList<>();             // 波のクリア
        // A null value means no wave has been created yet, so the next update creates one at once.
        mWaveLastCreateDate = null;             // 作成日をニルに
    }

    // 波の生成が必要であるなら生成
    private void createIfNeed(Date date)
    {
        // 生成が必要か否かチェックする
        boolean isCreate = false;
        if (mWaveLastCreateDate == null) {          // 一つも作成していないから生成
            isCreate = true;
        }
        else if (CommonUtil.diffMilliSecond(mWaveLastCreateDate, date) >= JDSTreasureRadarWaveParam.createInterval(Level())) {    // 更新時間以上なら生成
            isCreate = true;
        }

        // 生成するなら...
        if (isCreate)
        {
            mWaveLastCreateDate = date;     // 作成日を更新

            JDSTreasureRadarWave wave = new JDSTreasureRadarWave();
            wave.mCreateDate = date;
            mWaves.add(wave);               // 生成する
        }
    }

    // 所定時間が過ぎていたら波を破棄
    private void destroyIfNeed(Date date)
    {
        // The explicit iterator lets remove() drop entries while looping over the list.
        Iterator<JDSTreasureRadarWave> it = mWaves.iterator();
        while(it.hasNext())
        {
            JDSTreasureRadarWave wave = it.next();
            int time = CommonUtil.diffMilliSecond(wave.mCreateDate, date);
            // This uses the current level's lifetime. For example, switching from High to Low
            // makes existing waves live up to 4000 ms instead of 1000.
            if (time >= JDSTreasureRadarWaveParam.timeLimit(Level()))       // 表示時間以上　→ 破棄!
            {
                it.remove();
            }
        }
    }

    // 状態の更新
    private void updateState(Date date)
    {
        for (JDSTreasureRadarWave wave: mWaves)
        {
            wave.mUpdateDate = date;
            int time = CommonUtil.diffMilliSecond(wave.mCreateDate, date);

            // 作成時点からの百分率を計算
            float cnt = time / (float)JDSTreasureRadarWaveParam.timeLimit(Level());
            // Example at Low: a wave aged 1000 ms gets 1000/4000 = 0.25.
            cnt = CommonUtil.clamp(cnt, 0.0f, 1.0f);
            wave.mCnt = cnt;
        }
    }

    // 波の描写
    private void drawWave(Canvas canvas, JDSTreasureRadarWave wave)
    {
        if (wave != null)
        {
            Paint paint = new Paint();
            paint.setAntiAlias(true);                           // アンチエイリアスを有効に
            paint.setStyle(Paint.Style.STROKE);                 // 枠のみ
            paint.setStrokeWidth(WAVE_WIDTH);                   // 枠の太さを指定

            final JDSRGBA rgba=JDSTreasureRadarWaveParam.color(Level());    // 波の色を取得
            // 波の進行度に応じて色濃度を変える
            int colorAlpha = (int)(255.0 * (1.0 - CommonUtil.LerpSF(wave.mCnt)));
            int color = Color.argb(colorAlpha, rgba.mRed, rgba.mGreen, rgba.mBlue);
            paint.setColor(color);                             // 枠の色を指定

            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float arcWidth = viewWidth * wave.mCnt;
            float arcHeight = arcWidth; //正円
            float arcLeft = (viewWidth - arcWidth) * 0.5f;
            // Example: a 1000×800 view with mCnt 0.25 gives arcWidth 250, left 375, right 625, top
            // 600 and bottom 850. The circle grows and its top rises from the bottom edge to 0.
            float arcTop = viewHeight * (1.0f - wave.mCnt);
            float arcRight = viewWidth - arcLeft;
            float arcBottom = arcTop + arcHeight;
            RectF rectf = new RectF(arcLeft, arcTop, arcRight, arcBottom);

            // 扇
            canvas.drawArc(rectf, 205, 130, false, paint);
        }
    }

    // ===== 固定値
    private static final int WAVE_WIDTH = 50;   //波の幅

    // ===== 実行時変数
    private JDSTreasureRadarLevel mLevel;           // レベル
    /**
     * Created by reset, changed only during update, and read by onDraw.
     */
    private ArrayList<JDSTreasureRadarWave> mWaves; // 波を集める箱
    /**
     * Compared against the createInterval of the current level.
     */
    private Date mWaveLastCreateDate;               //最後に作成した日付
}
