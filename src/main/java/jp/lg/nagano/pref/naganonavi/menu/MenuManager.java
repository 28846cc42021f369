/*
 * Builds the ordered list of side menu entries for this app. menuList returns one CustomData per
 * entry, each holding an icon, a label, a text colour and a background drawable, plus an action
 * run when the entry is selected. List order is display order. The actions use the activity kept
 * by the base class, and most open their target on top of MainActivity, either by a class pair or
 * by an intent pair. It returns null when no activity is set, so callers must handle that before
 * using the list.
 */
package jp.lg.nagano.pref.naganonavi.menu;

import android.content.Intent;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.activity.appinfo.AppInfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.guide.GuideActivity;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.setting.SettingActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CustomData;
import jp.draralor.kikaku.jorudanstyle.common.CustomDataAction;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.menu.MenuManagerInterface;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.areachange.AreaChangeActivity;
import jp.lg.nagano.pref.naganonavi.common.APPCommonUtil;
import jp.lg.nagano.pref.naganonavi.common.timetable.APPTimetableAndFloorActivity;
import jp.lg.nagano.pref.naganonavi.hazardmap.HazardActivity;

public class MenuManager extends jp.draralor.kikaku.jorudanstyle.common.menu.MenuManager implements MenuManagerInterface {

	public MenuManager(CommonActivity activity) {
		super(activity);
	}

	/**
	 * The result has 17 entries when enable_noriake_touch is true and 16 when it is false. The
	 * background drawable groups them: 1 for the close item, 2 for the main features, 3 for the
	 * info and tool screens, and 4 for settings and documents.
	 */
	public ArrayList<CustomData> menuList() {
		if (activity == null) {
			return null;
		}

		// Same call and argument as in MainButtonManager.setup, made before the boolean resource
		// below is read.
		JDSAreaChangeDataManager.getInstance().AppSettingInit(activity, "長野市");

		ArrayList<CustomData> array = new ArrayList<CustomData>();

		// メニュー閉じた際のアイテム
		{
			// The only entry with a null action, so selecting it runs nothing from this list. It
			// is added first and so sits at index 0.
			array.add(new CustomData(R.drawable.ico_menu_close, R.string.menu_close_menu, R.color.color_white,
					R.drawable.global_menu_color_1, null));
		}
		// TopMenu
		{
			array.add(new CustomData(R.drawable.ico_menu_home, R.string.menu_go_home, R.color.color_white,
					R.drawable.global_menu_color_2, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							// The target here is MainActivity itself, so this entry uses
							// startActivity with false instead of pairing MainActivity with a
							// second class.
							activity.startActivity(MainActivity.class, false);
						}
					}));
		}
		{
			array.add(new CustomData(R.drawable.ico_menu_star, R.string.menu_special, R.color.color_white,
					R.drawable.global_menu_color_2, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							activity.startActivityOnTop(MainActivity.class, SpecialGroupListActivity.class);
						}
					}));

		}
		{
			array.add(new CustomData(R.drawable.ico_spot, R.string.spot, R.color.color_white,
					R.drawable.global_menu_color_2, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							// The target needs an extra, so this entry builds intents and calls
							// startIntentOnTop with the MainActivity intent first. It is the
							// intent form of the class-pair calls used elsewhere.
							Intent intentBack = new Intent(activity, MainActivity.class);
							Intent intent = new Intent(activity, JDSLandmarkMapActivity.class);
							// Same mode extra as the spot slot on the top screen: the ordinal of
							// InitialMode.List.
							intent.putExtra("KEY_ACTIVITY_MODE", new Integer(JDSLandmarkMapActivity.InitialMode.List.ordinal()));
							activity.startIntentOnTop(intentBack, intent);
						}
					}));
		}
		{
			array.add(new CustomData(R.drawable.ico_menu_event, R.string.menu_event, R.color.color_white,
					R.drawable.global_menu_color_2, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							activity.startActivityOnTop(MainActivity.class, EventActivity.class);
						}
					}));
		}
		{
			array.add(new CustomData(R.drawable.ico_menu_map, R.string.menu_map, R.color.color_white,
					R.drawable.global_menu_color_2, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							activity.startActivityOnTop(MainActivity.class, JDSLandmarkMapActivity.class);
						}
					}));

		}
		// The transfer entry is added only when this boolean resource is true. When it is false,
		// nothing is added and every later entry moves up one place.
		if (activity.getResources().getBoolean(R.bool.enable_noriake_touch)) {// 乗り換え案内
			// 0 is not a valid resource id and marks the case with no subtitle. For example, with
			// a subtitle the third constructor argument is menu_norikae_sub, and without one it
			// stays 0.
			int resId = 0;
			if (activity.hasNorikaeSubTitle()) {
				resId = R.string.menu_norikae_sub;
			}
			array.add(new CustomData(R.drawable.ico_menu_norikae, R.string.menu_norikae, resId, R.color.color_white,
					R.drawable.global_menu_color_2, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							Intent intentBack = new Intent(activity, MainActivity.class);
							Intent intent = new Intent(activity, JDSLandmarkMapActivity.class);
							// SearchBox mode, matching the transfer slot on the top screen.
							intent.putExtra(
									"KEY_ACTIVITY_MODE",
									new Integer(JDSLandmarkMapActivity.InitialMode.SearchBox.ordinal()));
							activity.startIntentOnTop(intentBack, intent);
						}
					}));
		}
		{
			array.add(new CustomData(R.drawable.ico_menu_timetable, R.string.timetable, R.color.color_white,
					R.drawable.global_menu_color_2, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							activity.startActivityOnTop(MainActivity.class, APPTimetableAndFloorActivity.class);
						}
					}));
		}
		{
			array.add(new CustomData(R.drawable.ico_kanko, R.string.menu_kankoroute, R.color.color_white,
					R.drawable.global_menu_color_2, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							Intent intentBack = new Intent(activity, MainActivity.class);
							// The route intent comes from APPCommonUtil, as on the top screen, and
							// is started above the MainActivity intent.
							Intent intentMap = APPCommonUtil.KankoRouteIntent(activity);
							activity.startIntentOnTop(intentBack, intentMap);
						}
					}));
		}
		{
			array.add(new CustomData(R.drawable.ico_menu_info, R.string.menu_info, R.color.color_white,
					R.drawable.global_menu_color_3, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							activity.startActivityOnTop(MainActivity.class, InfoActivity.class);
						}
					}));
		}
		{
			array.add(new CustomData(R.drawable.area_all320, R.string.menu_area_select, R.color.color_white,
					R.drawable.global_menu_color_3, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							activity.startActivityOnTop(MainActivity.class, AreaChangeActivity.class);
						}
					}));
		}
		{
			array.add(new CustomData(R.drawable.ico_menu_hazard, R.string.menu_hazard, R.color.color_white,
					R.drawable.global_menu_color_3, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							activity.startActivityOnTop(MainActivity.class, HazardActivity.class);
						}
					}));
		}
		{
			array.add(new CustomData(R.drawable.ico_menu_myspot, R.string.menu_myspot, R.color.color_white,
					R.drawable.global_menu_color_3, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							activity.startActivityOnTop(MainActivity.class, MyspotActivity2.class);
						}
					}));
		}

		{
			array.add(new CustomData(R.drawable.ico_appinfo, R.string.app_info, R.color.color_white,
					R.drawable.global_menu_color_3, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							// A static field written just before the screen opens, so the app info
							// screen reads whatever was set here. It is rewritten on every
							// selection.
							AppInfoActivity.version = "1.0.94";
							activity.startActivityOnTop(MainActivity.class, AppInfoActivity.class);
						}
					}));
		}
		{
			// From this entry on, the text colour switches to gray2 and the background to group 4.
			array.add(new CustomData(R.drawable.ico_menu_setting, R.string.menu_setting, R.color.color_gray2,
					R.drawable.global_menu_color_4, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							activity.startActivityOnTop(MainActivity.class, SettingActivity.class);
						}
					}));
		}
		{
			array.add(new CustomData(R.drawable.ico_menu_usage, R.string.menu_usage, R.color.color_gray2,
					R.drawable.global_menu_color_4, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							// Opens the usage guide on top of MainActivity, like the other
							// class-pair entries.
							activity.startActivityOnTop(MainActivity.class, GuideActivity.class);
						}
					}));
		}
		{
			array.add(new CustomData(R.drawable.ico_menu_text, R.string.menu_kiyaku, R.color.color_gray2,
					R.drawable.global_menu_color_4, new CustomDataAction() {
						@Override
						public void OnSelectedItem() {
							// Last entry, so the terms screen sits at the end of the list.
							activity.startActivityOnTop(MainActivity.class, TosActivity.class);
						}
					}));
		}

		return array;
	}
}
