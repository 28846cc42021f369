/*
 * A panel with a header title, a rounded footer and a back control that stays hidden until open()
 * is called. Subclasses supply the title through Title() and fill the content in ListInit(). Each
 * constructor inflates one of two layouts chosen by build target; open() shows the view and reruns
 * ListInit() every time, and close() hides it again.
 */
package jp.draralor.kikaku.jorudanstyle.common.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;

public class JDSSelectLayout extends FrameLayout {

    public JDSSelectLayout(Context context) {
        super(context);
        init(context);
    }

    public JDSSelectLayout(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public JDSSelectLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    /**
     * Called from init during construction, so an override runs before the subclass's own field
     * initializers and must not depend on them.
     */
    protected String Title() {
        return "";
    }

    protected void init(Context context) {
        UIInit(context);
    }

    public void open() {
        // ListInit runs on every open, not once, so content is rebuilt each time the panel
        // appears.
        setVisibility(VISIBLE);
        ListInit();
    }

    public void close() {
        setVisibility(GONE);
    }

    protected void ListInit() {

    }

    private void UIInit(Context context) {

        LayoutInflater inflater;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The KTP build target inflates layout_select2 and every other target layout_select; both
        // must provide the ids looked up below.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KTP) {
            inflater.inflate(R.layout.layout_select2, this, true);
        } else {
            inflater.inflate(R.layout.layout_select, this, true);
        }

        // Hidden from the start; only open() makes the panel visible.
        setVisibility(GONE);

        // ヘッダ
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header), getResources().getColor(R.color.color1), getResources().getColor(R.color.color1), 3, UIUtil.CournerRadiusLarge(), 0, 0);

        // タイトル
        ((JDSTextView)findViewById(R.id.textview_title)).setText(Title());

        // フッタ
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.view_footer), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), 12, UIUtil.CournerRadiusLarge(), 0, 0);
        findViewById(R.id.layout_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control only hides the panel; content is left as is until the next open
                // rebuilds it.
                close();
            }
        });
    }

}
