/*
 * TextView that scrolls its single line as an endless marquee; start and stop switch between
 * scrolling and truncation with an end ellipsis. mState records the active mode, so repeated calls
 * do nothing.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

public class JDSMarqueeTextView extends TextView {

    private CommonUtil.State mState;

    public JDSMarqueeTextView(Context context) {
        this(context, null);
    }
    public JDSMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public JDSMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        this.setMarqueeRepeatLimit(-1);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setSingleLine(true);

        // Starts as None even though marquee is already on, so stop is ignored until start has run
        // once.
        mState = CommonUtil.State.None;
    }

    @Override
    public boolean isSelected(){return true;}

    public void start()
    {
        if( mState != CommonUtil.State.Processing ) {
            mState = CommonUtil.State.Processing;

            setEllipsize(TextUtils.TruncateAt.MARQUEE);

            invalidate();
        }
    }

    public void stop()
    {
        if( mState == CommonUtil.State.Processing ) {
            mState = CommonUtil.State.None;

            setEllipsize(TextUtils.TruncateAt.END);

            invalidate();
        }

    }

}
