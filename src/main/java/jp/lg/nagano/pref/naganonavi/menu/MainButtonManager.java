/*
 * Rebinds the top screen's shortcut slots for this app. setup looks up each label and button in
 * the hosting activity's layout, sets the label text and icon, and attaches a click listener that
 * opens the matching screen. All work happens in setup and reads the activity field kept by the
 * base class, with no state of its own. setup must be called once the activity's layout holding
 * these ids is in place, because each findViewById result is used without a null check.
 */
package jp.lg.nagano.pref.naganonavi.menu;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoNoticeActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.mainbutton.MainButtonManagerInterface;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.common.APPCommonUtil;
import jp.lg.nagano.pref.naganonavi.common.timetable.APPTimetableAndFloorActivity;
import jp.lg.nagano.pref.naganonavi.weather.APPWeatherActivity;

public class MainButtonManager extends jp.draralor.kikaku.jorudanstyle.common.mainbutton.MainButtonManager implements MainButtonManagerInterface {

	public MainButtonManager(CommonActivity activity) {
		super(activity);
	}

	@Override
	public void setup() {
		// Stops before any view access when no activity was given. It only logs, and the buttons
		// keep whatever the layout defines.
		if (this.activity == null) {
			LogManager.e("this.activity == null");
			return;
		}

		// Called first, before any view is touched, with the same fixed area name argument that
		// MenuManager.menuList passes.
		JDSAreaChangeDataManager.getInstance().AppSettingInit(activity, "長野市");

		{
			// Each block takes one existing slot of the layout, a label view plus its button, and
			// gives it new text, icon and target. The view ids are reused as they stand, so an id
			// does not tell which feature its slot now opens.
			TextView textViewSpotMain = (TextView) activity.findViewById(R.id.TextView02);
			textViewSpotMain.setText(R.string.spot);
			ImageButton buttonSpotMain = (ImageButton) activity.findViewById(R.id.top_event_button);
			buttonSpotMain.setImageResource(R.drawable.ico_spot);
			buttonSpotMain.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, JDSLandmarkMapActivity.class);
					// The mode travels as the enum's ordinal, here List's position in InitialMode.
					// Reordering that enum changes the number sent, so the map screen's reading of
					// this extra depends on the same ordinal mapping.
					intent.putExtra("KEY_ACTIVITY_MODE", new Integer(JDSLandmarkMapActivity.InitialMode.List.ordinal()));

					activity.startIntent(intent, true);
				}
			});
		}
		{
			TextView textViewEvent = (TextView) activity.findViewById(R.id.TextView03);
			textViewEvent.setText(activity.getString(R.string.menu_event));
			ImageButton buttonEvent = (ImageButton) activity.findViewById(R.id.top_map_button);
			buttonEvent.setImageResource(R.drawable.ico_event);
			buttonEvent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(EventActivity.class, true);
				}
			});
		}
		{
			TextView textViewNorikae = ((TextView) activity.findViewById(R.id.TextView01));
			textViewNorikae.setText(R.string.menu_norikae);

			ImageButton imagebuttonNorikae = (ImageButton) activity.findViewById(R.id.top_hazard_button);
			imagebuttonNorikae.setImageResource(R.drawable.ico_norikae);
			imagebuttonNorikae.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(activity, JDSLandmarkMapActivity.class);
					// Opens the same map screen as the spot slot but in SearchBox mode, so the two
					// buttons share one activity and differ only in this extra.
					intent.putExtra("KEY_ACTIVITY_MODE", new Integer(JDSLandmarkMapActivity.InitialMode.SearchBox.ordinal()));

					activity.startIntent(intent, true);
				}
			});
		}
		{
			TextView textviewMap = (TextView) activity.findViewById(R.id.CalDate01);
			textviewMap.setText(activity.getString(R.string.menu_map));

			ImageButton imagebuttonMap = (ImageButton) activity.findViewById(R.id.top_landmark_button);
			imagebuttonMap.setImageResource(R.drawable.ico_menu_map);
			imagebuttonMap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends no KEY_ACTIVITY_MODE extra, which leaves the starting mode to the map
					// screen.
					activity.startActivity(JDSLandmarkMapActivity.class, true);
				}
			});
		}
		{
			TextView textViewPic = (TextView) activity.findViewById(R.id.textview_weather_mini1);
			textViewPic.setText(activity.getString(R.string.find_pic));

			ImageButton buttonPic = (ImageButton) activity.findViewById(R.id.button_weather_mini1);
			buttonPic.setImageResource(R.drawable.ico_camera);
			buttonPic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the fixed screen name with the tracking manager before the intent
					// built by APPCommonUtil.PicIntent is started.
					JDSTrackingManager.getInstance().sendScreenName("写真で探す");
					activity.startIntent(APPCommonUtil.PicIntent(activity), true);
				}
			});
		}
		{
			ImageButton buttonTimeTable = (ImageButton) activity.findViewById(R.id.top_info_button);
			buttonTimeTable.setImageResource(R.drawable.ico_menu_timetable);
			TextView textViewTimeTable = (TextView) activity.findViewById(R.id.TextView05);
			textViewTimeTable.setText(activity.getString(R.string.timetable));
			buttonTimeTable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the other slots, this one goes through startActivityOnTop with
					// MainActivity as the first argument, the same call the side menu uses for its
					// timetable entry.
					activity.startActivityOnTop(MainActivity.class, APPTimetableAndFloorActivity.class);
				}
			});
		}
		{
			// This slot has three text views. Only the main one stays visible and gets the route
			// label, and the other two are hidden so they do not show beside it.
			activity.findViewById(R.id.TextViewNorikaeMain).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.TextViewNorikaeMain2).setVisibility(View.GONE);
			activity.findViewById(R.id.TextViewNorikaeSub).setVisibility(View.GONE);
			((TextView) activity.findViewById(R.id.TextViewNorikaeMain)).setText(activity.getString(R.string.menu_kankoroute));
			ImageButton buttonNorikae = (ImageButton) activity.findViewById(R.id.top_norikae_button);
			buttonNorikae.setImageResource(R.drawable.ico_kanko);
			buttonNorikae.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startIntent(APPCommonUtil.KankoRouteIntent(activity), true);
				}
			});
		}
		{
			ImageButton buttonSpecial = (ImageButton) activity.findViewById(R.id.top_special_button);
			buttonSpecial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity activity2 = (MainActivity) activity;
					Intent intent = new Intent(activity, SpecialGroupListActivity.class);
					// With CLEAR_TOP plus SINGLE_TOP, an existing SpecialGroupListActivity in the
					// task is brought to the front and the activities above it are finished. It
					// then receives the intent in onNewIntent instead of being created again.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(intent);
					// Must come directly after startActivity so the slide animations apply to this
					// transition.
					activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
			});
		}
		{
			// This slot is a plain Button rather than an ImageButton, so the cast differs and no
			// icon is set.
			Button buttonDisaster = (Button) activity.findViewById(R.id.top_disaster_button);
			buttonDisaster.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(DisasterInfoNoticeActivity.class, true);
				}
			});
		}
		{
			// The whole mini weather layout is the tap target, so a tap anywhere inside it opens
			// the weather screen.
			View weatherLayout = activity.findViewById(R.id.layout_weather_mini);
			weatherLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(APPWeatherActivity.class, true);
				}
			});
		}
	}
}
