/*
 * Shrinks its own text size after each layout until the text fits the view's width and height,
 * stopping at a minimum given in sp (8 by default). update measures the current text with a fresh
 * Paint and takes the height as |top| + |descent| and the width from measureText. It then lowers
 * the size one pixel at a time until both fit or the minimum is reached, and sets the result in
 * pixels. Each pass starts from the current size, so text shrunk for a long string stays small
 * after the string gets shorter.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

public class JDSTextView extends TextView {

    private static final float _MININUM_SIZE_SP = 8;

    /**
     * Held in sp and converted to pixels through CommonUtil.SPToPX only when update runs.
     */
    private float mMinimumSizeSP;

    public JDSTextView(Context context) {
        super(context);
        init();
    }

    public JDSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        update();
    }

    private void init() {
        mMinimumSizeSP = _MININUM_SIZE_SP;
    }

    /**
     * A new minimum takes effect only at the next layout, since update is called only from
     * onLayout.
     */
    public void MininumSizeSetSP(float sp) {
        mMinimumSizeSP = sp;
    }

    public float MinimumSizeSP() {
        return mMinimumSizeSP;
    }

    private void update() {
        final Context context = getContext();

        int viewHeight = getHeight();
        int viewWidth = getWidth();
        float textSize = getTextSize();

        // 描画用のPaintを用意して指定のサイズでテスト
        Paint paint = new Paint();
        paint.setTextSize(textSize);

        // 高さと幅を取得
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ＜FontMetricsの構造＞
        // descent : ベースラインから下のアンダーラインを含む距離
        // bottom : ベースラインから下の文字が存在する距離となる。アクセント記号がない場合はdescentより小さい距離が返る場合がある
        // ascent : ベースラインから上の距離。つまり負の値
        // top : ascent同様、ベースラインから上の文字が存在する距離。つまり負の値。アクセント記号がある場合はascentより長い距離が返る場合がある
        // leading : 前の行とのレディング。つまり行間となります。

        float textHeight = Math.abs(fm.top) + Math.abs(fm.descent);
        float textWidth = paint.measureText(getText().toString());

        float minimumSize = CommonUtil.SPToPX(context, MinimumSizeSP());

        // 縦横とも指定サイズに収まるまで最小サイズを下限に縮小する
        while (viewWidth < textWidth | viewHeight < textHeight) {
            // If the current size is already at or below the minimum while the text still
            // overflows, the size is set to the minimum, which can raise it.
            if (minimumSize >= textSize) {
                textSize = minimumSize;
                break;
            }

            textSize -= 1;
            paint.setTextSize(textSize);

            fm = paint.getFontMetrics();
            textHeight = Math.abs(fm.top) + Math.abs(fm.descent);
            textWidth = paint.measureText(getText().toString());
        }

        // 算出したサイズを設定する
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
