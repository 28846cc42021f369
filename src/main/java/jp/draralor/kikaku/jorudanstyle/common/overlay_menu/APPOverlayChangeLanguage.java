/*
 * An overlay view that offers three language rows and reports the tapped one to an
 * APPOverlayMenuInterface observer. init inflates the layout, hides the view and wires the rows;
 * start() must then supply the observer, because each click listener calls mObserver directly.
 * VisibleFadeIn fades the view in and, when the observer is an Activity, disables that Activity's
 * layout_content tree. VisibleFadeOut and close() both finish through
 * VisibleFadeOutOnAnimationEnd, which hides the view and re-enables that tree. mState is reset to
 * None by start and at the end of every fade.
 */
package jp.draralor.kikaku.jorudanstyle.common.overlay_menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;

/**
 * アプリのメニュー言語切り替え
 */
public class APPOverlayChangeLanguage extends LinearLayout
{
	// --------------------------------------------------------------------------------
	// public const
	// --------------------------------------------------------------------------------

	public enum Type
	{
		/**
		 * Values passed to onSelect, one per row: layout_1, layout_2 and layout_3 in this order.
		 */
		Japanese,
		English,
		Default,
	}

	// --------------------------------------------------------------------------------
	// private member
	// --------------------------------------------------------------------------------

	private CommonUtil.State mState;
	/**
	 * Stays null until start() gets a non-null argument; when it is also an Activity it is used to
	 * find the content view to disable.
	 */
	private APPOverlayMenuInterface mObserver;

	// --------------------------------------------------------------------------------
	// public const
	// --------------------------------------------------------------------------------

	/** アニメーション時間（ミリ秒） */
	public static final int ANIM_DURATION = 150;

	// --------------------------------------------------------------------------------
	// コンストラクタ
	// --------------------------------------------------------------------------------

	public APPOverlayChangeLanguage(Context context) { super(context); init(context); }
	public APPOverlayChangeLanguage(Context context, AttributeSet attrs) { super(context, attrs); init(context); }
	public APPOverlayChangeLanguage(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(context); }

	// --------------------------------------------------------------------------------
	// 初期化
	// --------------------------------------------------------------------------------

	public void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this LinearLayout makes the inflated rows its children, which is what lets
		// the findViewById calls in UIInit find them.
		inflater.inflate(R.layout.app_layout_overlay_change_language, this, true);

		setVisibility(View.GONE);

		UIInit();
	}

	public void start(final APPOverlayMenuInterface activity)
	{
		// A null argument is ignored entirely, leaving any earlier observer and state in place.
		if(activity != null)
		{
			mObserver = activity;

			StateSet(CommonUtil.State.None);

			// Rewires the rows; the listeners read mObserver at click time, so they already see
			// the new observer.
			UIInit();
		}
	}

	public void close()
	{
		// Hides at once with no fade-out animation but through the same end step as
		// VisibleFadeOut, so the content view is re-enabled; nothing happens if the view is not
		// VISIBLE.
		if(getVisibility() == View.VISIBLE)
		{
			VisibleFadeOutOnAnimationEnd();
		}
	}

	// --------------------------------------------------------------------------------
	// public accessor
	// --------------------------------------------------------------------------------

	public CommonUtil.State State()
	{
		return mState;
	}

	public void StateSet(CommonUtil.State state)
	{
		mState = state;
	}

	// --------------------------------------------------------------------------------
	// private func
	// --------------------------------------------------------------------------------

	private void UIInit()
	{
		final int normal = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.app_color_base);
		final int select = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_select);

		// Only the first row passes UIUtil.CournerRadius() and the longer argument list; the other
		// two rows use the shorter form.
		UIUtil.ViewSetBackgroundDrawableCornerRadius( findViewById(R.id.layout_1), normal, select, 3, UIUtil.CournerRadius(), 0, 0 );
		findViewById(R.id.layout_1).setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				mObserver.onSelect( Type.Japanese );
			}
		});
		UIUtil.ViewSetBackgroundDrawableCornerRadius( findViewById(R.id.layout_2), normal, select, 0.0F, 0, 0 );
		findViewById(R.id.layout_2).setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				mObserver.onSelect( Type.English );
			}
		});
		UIUtil.ViewSetBackgroundDrawableCornerRadius( findViewById(R.id.layout_3), normal, select, 0.0F, 0, 0 );
		findViewById(R.id.layout_3).setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				mObserver.onSelect( Type.Default );
			}
		});
	}

    private View UILayoutContentView()
    {
        // Returns null unless the observer is an Activity, so the disable and enable steps are
        // skipped for other observers or before start().
        if(!(mObserver instanceof Activity)) return null;

        return ((Activity)mObserver).findViewById(R.id.layout_content);
    }

    public void VisibleFadeIn( int duration )
    {
        AlphaAnimation anim = new AlphaAnimation( 0, 1 );
        anim.setDuration(duration);
        // Fill-after holds alpha 1 when the fade ends; clearAnimation in the listener then drops
        // the animation, leaving the view at its own opacity.
        anim.setFillAfter(true);
        anim.setAnimationListener( new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation){}

            @Override public void onAnimationEnd(Animation animation)
            {
                StateSet( CommonUtil.State.None );

                clearAnimation();
            }

            @Override public void onAnimationRepeat(Animation animation){}
        } );

        // Disabling the content tree recursively stops its controls from reacting while the
        // overlay sits on top.
        if(UILayoutContentView() != null) UIUtil.ViewGroupSetEnabledRecursive( ((ViewGroup) UILayoutContentView()), false );

        // The view must be VISIBLE before startAnimation, since a GONE view would not draw the
        // fade.
        setVisibility(View.VISIBLE);
        startAnimation( anim );
    }

    public void VisibleFadeOut( int duration )
    {
        AlphaAnimation anim = new AlphaAnimation( 1, 0 );
        anim.setDuration(duration);
        // Fill-after keeps the view at alpha 0 until the end step clears the animation and sets
        // GONE, so it does not flash back to full opacity.
        anim.setFillAfter(true);
        anim.setAnimationListener( new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation){}

            @Override public void onAnimationEnd(Animation animation)
            {
                VisibleFadeOutOnAnimationEnd();
            }

            @Override public void onAnimationRepeat(Animation animation){}
        } );
        startAnimation( anim );
    }

    private void VisibleFadeOutOnAnimationEnd()
    {
        StateSet( CommonUtil.State.None );

        clearAnimation();

        setVisibility(View.GONE);

        // The content tree is re-enabled only after the overlay is gone.
        if(UILayoutContentView() != null) UIUtil.ViewGroupSetEnabledRecursive( ((ViewGroup)UILayoutContentView()), true );
	}
}
