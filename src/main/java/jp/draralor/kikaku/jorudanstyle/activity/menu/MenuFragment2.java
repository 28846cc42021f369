/*
 * Shows a full-screen menu dialog. On start it wires the menu button, begins a banner load on a
 * JDSAsyncTask, and registers itself as the TopImageManager observer before asking the manager to
 * load the top image. A progress view stays visible until onTopImageManagerComplete. Both
 * asynchronous results check isDialogEnable before touching views, because they can arrive after
 * dismissal. Every dismissal, including the one forced in onPause, calls CntIncrement and clears
 * the observer.
 */
package jp.draralor.kikaku.jorudanstyle.activity.menu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.top.TopImageData;
import jp.draralor.kikaku.jorudanstyle.activity.top.TopImageManager;
import jp.draralor.kikaku.jorudanstyle.activity.top.TopImageManagerInterface;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.menu.Menu2Manager;
import jp.draralor.kikaku.jorudanstyle.common.menu.MenuBannerData;
import jp.draralor.kikaku.jorudanstyle.common.menu.MenuBannerLoader;

public class MenuFragment2 extends JDSDialogFragment implements TopImageManagerInterface {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		init();

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // カスタムView設定
        dialog.setContentView(R.layout.dialog_menu2);

        // Dialog背景をクリア
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transparent window background and MATCH_PARENT size leave only the dialog_menu2
        // layout drawn across the whole screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

        ButtonInit();

        BannerLoad();

		// Shown on every start and hidden only in onTopImageManagerComplete.
		getDialog().findViewById(R.id.progress_top).setVisibility(View.VISIBLE);

		// The observer is set before load, so the completion callback has a target however soon
		// loading finishes.
		TopImageManager.getInstance().ObserverSet(this);
		TopImageManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		TopImageManager.getInstance().CntIncrement();
		// Clearing the observer keeps the manager from calling back into a dismissed fragment.
		TopImageManager.getInstance().ObserverSet(null);
	}

	@Override
	public void onPause() {
		super.onPause();

		LogManager.d("");

		// The menu does not survive a pause: leaving the screen or a configuration change closes
		// it, and onDismiss cleanup runs then.
		dismiss();
	}


	public static void show(CommonActivity activity) {
		MenuFragment2 dialog = new MenuFragment2();

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		// The dialog is added under the tag "menu_fragment".
		dialog.show(fragmentManager, "menu_fragment");
	}

	private void ButtonInit() {

		// The menu area gets a state list built from the menu2_button and color_gray2 colors, so
		// its look changes with its pressed state.
		UIUtil.ViewSetBackgroundDrawable(
				getDialog().findViewById(R.id.layout_menu),
				CommonUtil.SimpleStateDrawableList(
						JDSApplicationManager.getInstance().getApplicationContext(),
						R.color.menu2_button,
						R.color.color_gray2
				)
		);

		getDialog().findViewById(R.id.layout_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping layout_menu closes the menu.
				dismiss();
			}
		});


		// The Menu2Manager variant is chosen by a class name from resources and is set up against
		// this fragment.
		Menu2Manager.setupFromClassName(getString(R.string.class_menu2_manager), this);
	}


	@Override
	public void onTopImageManagerComplete()
	{
		LogManager.d("");

		// Returns early if the dialog is no longer usable, since this callback can come after
		// dismissal.
		if(false == isDialogEnable() ){
			return;
		}

		getDialog().findViewById(R.id.progress_top).setVisibility(View.INVISIBLE);

		TopImageData data = TopImageManager.getInstance().ImageDataGet();

		// A missing data object or bitmap is only logged. The progress view is still hidden, and
		// the image and caption keep their layout defaults.
		if (data == null) {
			LogManager.e("data is null.");
		} else if (data.LogoImageBitmap == null) {
			LogManager.e("bitmap is null.");
		} else {
			ImageView imageview = (ImageView)getDialog().findViewById(R.id.image_top);
			imageview.setImageBitmap(data.LogoImageBitmap);

			TextView tv = (TextView)getDialog().findViewById(R.id.textview_topimage);
			tv.setVisibility(View.VISIBLE);
			tv.setText(data.Title);
		}
	}



	@SuppressLint("NewApi")
	private void BannerLoad()
	{
		JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
			// Carries the loader's result from the background thread to onPostExecute.
			List<MenuBannerData> list;

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(Void... params) {

				MenuBannerLoader loader = new MenuBannerLoader();
				list = loader.load(JDSApplicationManager.getInstance().getApplicationContext());

				return Boolean.TRUE;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// The same guard as the top image: banner results that arrive after the dialog is
				// gone are discarded.
				if( false == isDialogEnable() ){
					return;
				}

				BannerUpdate(list);
			}
		};

		// The task is registered with JDSAsyncTaskManager before it is started.
		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
	}

	private void BannerUpdate(List<MenuBannerData> list)
	{
		if (CommonUtil.isListEmpty(list)) {
			// When CommonUtil.isListEmpty reports the list empty, the banner area is set to GONE,
			// so it takes no space in the layout.
			getDialog().findViewById(R.id.layout_banner).setVisibility(View.GONE);
		} else {
			// Only the first banner is shown, and the other entries are ignored.
			final MenuBannerData data = list.get(0);
			getDialog().findViewById(R.id.layout_banner).setVisibility(View.VISIBLE);

			TextView tv = (TextView) getDialog().findViewById(R.id.textview_banner1);
			SpannableString spanStr = new SpannableString(data.mName); //Underline Text
			// The underline spans the whole name, from index 0 to its length.
			spanStr.setSpan(new UnderlineSpan(), 0, data.mName.length(), 0);
			tv.setText(spanStr);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the banner text opens its mURL through launchWebBrowser.
					launchWebBrowser(data.mURL);
				}
			});
		}
	}

}
