/*
 * Button that shrinks its own text after each layout until the text's height and width fit,
 * stopping at a minimum size in sp. Each pass starts from the current text size, so a size reduced
 * by an earlier pass is kept.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

public class JDSButton extends Button{

    private static final float _MININUM_SIZE_SP = 8.0f;

    private float mMinimumSizeSP;

    public JDSButton(Context context)
    {
        super(context);
        init();
    }

    public JDSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        update();
    }

    private void init()
    {
        mMinimumSizeSP = _MININUM_SIZE_SP;
    }

    /**
     * Takes effect at the next layout; nothing here triggers one.
     */
    public void MininumSizeSetSP(final float sizeSP)
    {
        mMinimumSizeSP = sizeSP;
    }

    public float MinimumSizeSP()
    {
        return mMinimumSizeSP;
    }

    private void update() {
        Context context = getContext();
        int height = getHeight(), width = getWidth();

        float textSize = getTextSize();
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Height runs from the font's top to its descent, not the bounds of the actual glyphs.
        float textHeight = Math.abs(fm.descent) + Math.abs(fm.top);

        float textWidth = textPaint.measureText(getText().toString());

        float minSize = CommonUtil.SPToPX(context,MinimumSizeSP());

        // Steps down one pixel at a time: a 40 px label in a 30 px tall button tries 39, then 38
        // and so on, until the text fits or the minimum is reached.
        while( height < textHeight || width < textWidth )
        {
            // At the minimum the size is clamped there, even if the text still overflows.
            if( minSize >= textSize )
            {
                // どんなにがんばっても最小に届かず
                textSize = minSize;
                break;
            }

            textSize -= 1.0f;

            textPaint.setTextSize(textSize);
            fm = textPaint.getFontMetrics();
            textHeight = Math.abs(fm.descent) + Math.abs(fm.top);
            textWidth = textPaint.measureText(getText().toString());
        }

        // Pixels are used because every measurement above is in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

}
