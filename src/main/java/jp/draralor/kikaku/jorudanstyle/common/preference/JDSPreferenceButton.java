/*
 * A preference row whose layout holds a button and a text view; the click listener and text kept
 * in its fields are put onto those views each time the row is bound.
 */
package jp.draralor.kikaku.jorudanstyle.common.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.R;

public class JDSPreferenceButton extends Preference {
    private String mText;
    private View.OnClickListener mListener;

    public JDSPreferenceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_preference_button);  //ここでレイアウト選択
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The setters only store values, so they take effect when the row is next bound; a null
        // listener leaves the button with no click handler.
        View button = view.findViewById(R.id.button);
        button.setOnClickListener(mListener);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mText);
    }

    /**
     * リンクイベント設定
     *
     * @param listener onClick
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * 文字列の設定
     *
     * @param text text
     */
    public void setText(String text) {
        mText = text;
    }
}
