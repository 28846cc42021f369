/*
 * Shows a dialog that lists timetable entries from serialized data and reports a tapped entry to
 * the host activity. show() puts an API type and the data into the arguments, and onCreateDialog
 * reads them back. It sets the titles, then flattens the entries into hour header rows and entry
 * rows, and scrolls to the hour nearest the current time. The API type picks between station mode
 * (one station in the title, departure time only, its own row layout) and from-to mode (a time
 * range where an arrival exists). The host activity is captured as the listener in onAttach and
 * cleared in onDetach, and the dialog dismisses itself on pause, on close, and after an entry is
 * chosen.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

public class NorikaeTimetableDialogFragment extends JDSDialogFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Implemented by the host activity; it receives only real entries, because header rows and the
	 * not-found placeholder return before the callback.
	 */
	public interface OnItemClickListener {
		void onItemClick(NorikaeTimetableDialogFragment dialog, DiagramData data);
	}

	/**
	 * The "TYPE" and "DATA" keys are read back by BundleType and BundleData. The data must be
	 * non-null, since onCreateDialog reads its dataList directly.
	 */
	public static void show(FragmentActivity activity, DiagramDataLoader.APIType APIType, DiagramDataTotal data) {
		NorikaeTimetableDialogFragment dialog = new NorikaeTimetableDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("TYPE", APIType);
		bundle.putSerializable("DATA", data);
		dialog.setArguments(bundle);

		FragmentManager fm = activity.getSupportFragmentManager();
		dialog.show(fm, "timetable");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		init();
		Dialog dialog = new Dialog(getActivity());

		final DiagramDataTotal dataTotal = BundleData();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.norikae_timetable_dialog);

		// ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// Taps outside the dialog do not close it; the close button, an entry tap or a pause do.
		dialog.setCanceledOnTouchOutside(false);

		TextView textViewTitle = (TextView)dialog.findViewById(R.id.textview_title);
		String title = getTitle();
		textViewTitle.setText(title);
		// The Japanese title is hidden by default and shown only when the request language is not
		// Japanese and the sub-Japanese flag is on. It then holds the untranslated names next to
		// the localized title.
		dialog.findViewById(R.id.textview_title_jp).setVisibility(View.GONE);
		if ((!CommonUtil.isRequestLanguageIDJP()) && (JDSBuildConfig.isEnableRouteSearchSubJapanese())) {
			dialog.findViewById(R.id.textview_title_jp).setVisibility(View.VISIBLE);
			((TextView)dialog.findViewById(R.id.textview_title_jp)).setText(getTitleJP());
		}

		TextView textViewSubTitle = (TextView)dialog.findViewById(R.id.textview_subtitle);
		textViewSubTitle.setVisibility(View.GONE);
		// The subtitle appears only in station mode. The direction2 flag chooses the rosen name
		// alone or the combined line and rosen text.
		if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
			textViewSubTitle.setVisibility(View.VISIBLE);
			if (JDSBuildConfig.isEnableTimetableDirection2()) {
				textViewSubTitle.setText(JDSTranslateDataManager.getInstance().localizedString(dataTotal.rosenName));
			} else {
				textViewSubTitle.setText(JDSTranslateDataManager.getInstance().localizedLine2(dataTotal.lineName, dataTotal.rosenName));
			}
		}

		// Mirrors the subtitle rule, untranslated. Without direction2 it shows lineName alone,
		// while the localized subtitle combines line and rosen names.
		dialog.findViewById(R.id.textview_subtitle_jp).setVisibility(View.GONE);
		if ((!CommonUtil.isRequestLanguageIDJP()) && (JDSBuildConfig.isEnableRouteSearchSubJapanese())) {
			if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
				dialog.findViewById(R.id.textview_subtitle_jp).setVisibility(View.VISIBLE);
				if (JDSBuildConfig.isEnableTimetableDirection2()) {
					((TextView)dialog.findViewById(R.id.textview_subtitle_jp)).setText(dataTotal.rosenName);
				} else {
					((TextView)dialog.findViewById(R.id.textview_subtitle_jp)).setText(dataTotal.lineName);
				}
			}
		}

		ListView listView = (ListView)dialog.findViewById(R.id.listview);

		mListViewAdapter = new ListAdapter(getActivity());

		List<ListData> list = new ArrayList<ListData>();
		Calendar cal = Calendar.getInstance();

		int nowHour = cal.get(Calendar.HOUR_OF_DAY);
		int hourIndex = 0;
		// hourSub starts above any possible gap (0 to 23), so the first header always sets
		// hourIndex. Example: now 14, headers 5, 13, 15: 5 gives gap 9 at index 0, 13 gives gap 1
		// and takes its header's index, 15 also gives gap 1 but is not smaller, so 13 is kept.
		int hourSub = 24;

		List<String> hourList = new ArrayList<String>();
		LogManager.i("size = " + dataTotal.dataList.size());
		for (int i = 0; i < dataTotal.dataList.size(); i++) {
			DiagramData diagramData = dataTotal.dataList.get(i);

			cal = Calendar.getInstance();
			cal.setTime(diagramData.fromTime);
			int hour = cal.get(Calendar.HOUR_OF_DAY);

			String hourString = String.valueOf(hour);
			// A header is added only the first time an hour string appears. Each entry row then
			// follows whatever header precedes it in list order.
			if (hourList.indexOf(hourString) < 0) {
				hourList.add(hourString);
				ListData listData = new ListData();
				listData.isHour = true;
				listData.hourString = hourString;
				list.add(listData);

				// remember the hour section closest to the current hour for the initial scroll position
				if (Math.abs(nowHour - hour) < hourSub) {
					hourIndex = list.size() - 1;
					hourSub = Math.abs(nowHour - hour);
				}
			}

			// Entry rows leave hourString null; only header rows set it.
			ListData listData = new ListData();
			listData.isHour = false;
			listData.timeString = getTimeString(diagramData);
			listData.destString = getDestString(diagramData);
			listData.destStringNoLocalize = getDestStringNoLocalize(diagramData);
			listData.diagramData = diagramData;
			list.add(listData);
		}

		// With no entries, one non-header row carries the not-found message and a null
		// diagramData, so onItemClick ignores it and hourIndex stays 0.
		if (list.size() == 0) {
			ListData listData = new ListData();
			listData.isHour = false;
			listData.timeString = "";
			listData.destString = getString(R.string.err_msg_timetable_notfound);
			listData.destStringNoLocalize = "";
			listData.diagramData = null;
			list.add(listData);
		}
		
		mListViewAdapter.addAll(list);
		listView.setAdapter(mListViewAdapter);

		listView.setOnItemSelectedListener(this);
		listView.setOnItemClickListener(this);
		// Brings the header of the nearest hour to the top of the list.
		listView.setSelection(hourIndex);

		CloseButtonInit(dialog);

		return dialog;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		Dialog dialog = getDialog();
		// Runs after the content is set; it stretches the window to the full screen width with
		// wrapped height, pinned to the top.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		lp.width = metrics.widthPixels;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.TOP;
		dialog.getWindow().setAttributes(lp);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Reset first, so a host that does not implement the interface leaves it null and entry
		// taps only dismiss.
		mListener = null;
		if (!(activity instanceof OnItemClickListener)) {
			LogManager.e("activity not implement interface.");
		} else {
			mListener = (OnItemClickListener)activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mListener = null;
	}

	public void onPause() {
		super.onPause();
		LogManager.d("");

		// The dialog does not outlive the screen; it is dismissed whenever the fragment pauses.
		dismiss();
    }

	/**
	 * Read from the arguments on each call rather than cached; getView calls it for every newly
	 * inflated row.
	 */
	private DiagramDataLoader.APIType BundleType() {
		return (DiagramDataLoader.APIType)JDSBundleUtil.getSerializable(getArguments(), "TYPE");
	}

	private DiagramDataTotal BundleData() {
		return (DiagramDataTotal)JDSBundleUtil.getSerializable(getArguments(), "DATA");
	}

	private OnItemClickListener mListener;

	/**
	 * Header and placeholder rows return without dismissing. For a real entry the listener is told
	 * before the dialog closes.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListData listData = mListViewAdapter.getItem(position);
		if (listData.isHour) {
			return;
		}

		DiagramData diagramData = listData.diagramData;
		if (diagramData == null) {
			return;
		}

		if (mListener != null) {
			mListener.onItemClick(this, diagramData);
		}

		dismiss();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * One list row: a header uses isHour and hourString, an entry uses the time, destination and
	 * data fields.
	 */
	private class ListData {
		public boolean isHour;
		public String hourString;

		public String timeString;
		public String destString;
		public String destStringNoLocalize;

		public DiagramData diagramData;
	}

	public class ListAdapter extends ArrayAdapter<ListData> {

		private LayoutInflater inflater;

		public ListAdapter(Context context) {
			super(context, 0);
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The layout is chosen by mode only when inflating, and the mode is fixed for the dialog,
		 * so recycled views match. The subtype view is hidden on each call because a recycled view
		 * may still show it from an earlier row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
					convertView = inflater.inflate(R.layout.norikae_timetable_list_item, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.norikae_timetable_list_item2, parent, false);
				}
			}

			LinearLayout layoutSection = (LinearLayout)convertView.findViewById(R.id.id_section);
			LinearLayout layoutRow = (LinearLayout)convertView.findViewById(R.id.id_row);

			TextView textViewHour = (TextView)convertView.findViewById(R.id.textview_hour);
			TextView textViewTime = (TextView)convertView.findViewById(R.id.textview_time);
			TextView textViewType = (TextView)convertView.findViewById(R.id.textview_type);
			TextView textViewSubType = (TextView)convertView.findViewById(R.id.textview_subtype);
			textViewSubType.setVisibility(View.GONE);

			ListData listData = getItem(position);

			if (listData.isHour) {
				layoutSection.setVisibility(View.VISIBLE);
				layoutRow.setVisibility(View.GONE);

				textViewHour.setText(listData.hourString);
			} else {
				layoutSection.setVisibility(View.GONE);
				layoutRow.setVisibility(View.VISIBLE);

				textViewHour.setText(listData.hourString);
				textViewTime.setText(listData.timeString);
				textViewType.setText(listData.destString);
				if ((!CommonUtil.isRequestLanguageIDJP()) && (JDSBuildConfig.isEnableRouteSearchSubJapanese())) {
					textViewSubType.setVisibility(View.VISIBLE);
					textViewSubType.setText(listData.destStringNoLocalize);
				}
			}
			return convertView;
		}
	}

	/**
	 * Station mode gives the localized from-station alone; otherwise from and to are joined by the
	 * U+FF5E separator.
	 */
	private String getTitle() {
		final DiagramDataTotal dataTotal = BundleData();

		String res;
		if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
			res = JDSTranslateDataManager.getInstance().localizedString(dataTotal.stationNameFrom);
		} else {
			res = JDSTranslateDataManager.getInstance().localizedString(dataTotal.stationNameFrom) + "\uff5e" + JDSTranslateDataManager.getInstance().localizedString(dataTotal.stationNameTo);
		}
		return res;
	}

	/**
	 * Same shape as getTitle, using the raw names without translation.
	 */
	private String getTitleJP() {
		final DiagramDataTotal dataTotal = BundleData();

		String res;
		if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
			res = dataTotal.stationNameFrom;
		} else {
			res = dataTotal.stationNameFrom + "\uff5e" + dataTotal.stationNameTo;
		}
		return res;
	}

	/**
	 * Uses 24-hour HH:mm. Station mode or a null toTime gives "08:05"; otherwise "08:05 - 08:40".
	 * It uses the default locale and time zone.
	 */
	private String getTimeString(DiagramData data) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		String res;
		if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation || data.toTime == null) {
			res = sdf.format(data.fromTime);
		} else {
			res = sdf.format(data.fromTime) + " - " + sdf.format(data.toTime);
		}

		return res;
	}

	/**
	 * Builds "[rosenAdd]", then "lineType " if present, then the combined line text, with no space
	 * after the bracket. Example: rosenAdd X, lineType Y gives "[X]Y " plus the line text. In
	 * station mode the line text is added only with direction2 on.
	 */
	private String getDestString(DiagramData data) {
		String res = "";

		if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
			res += "[" + JDSTranslateDataManager.getInstance().localizedString(data.rosenAdd) + "]";

			if (!StringUtil.isEmpty(data.lineType)) {
				res += JDSTranslateDataManager.getInstance().localizedString(data.lineType) + " ";
			}

			if (JDSBuildConfig.isEnableTimetableDirection2()) {
				res += JDSTranslateDataManager.getInstance().localizedLine2(data.lineName, data.rosenName);
			}
		} else {
			res = "[" + JDSTranslateDataManager.getInstance().localizedString(data.rosenAdd) + "]";

			if (!StringUtil.isEmpty(data.lineType)) {
				res += JDSTranslateDataManager.getInstance().localizedString(data.lineType) + " ";
			}

			res += JDSTranslateDataManager.getInstance().localizedLine2(data.lineName, data.rosenName);
		}

		return res;
	}

	/**
	 * Same structure untranslated, but it appends lineName alone where getDestString uses the
	 * combined line and rosen text.
	 */
	private String getDestStringNoLocalize(DiagramData data) {
		String res = "";

		if (BundleType() == DiagramDataLoader.APIType.GetDiagramForStation) {
			res += "[" + data.rosenAdd + "]";

			if (!StringUtil.isEmpty(data.lineType)) {
				res += data.lineType + " ";
			}

			if (JDSBuildConfig.isEnableTimetableDirection2()) {
				res += data.lineName;
			}
		} else {
			res = "[" + data.rosenAdd + "]";

			if (!StringUtil.isEmpty(data.lineType)) {
				res += data.lineType + " ";
			}

			res += data.lineName;
		}

		return res;
	}

	private ListAdapter mListViewAdapter;

	/**
	 * Returns quietly if the layout lacks the close container or its button, leaving the dialog
	 * without a close action.
	 */
	private void CloseButtonInit(final Dialog dialog) {
		View view = dialog.findViewById(R.id.layout_close);
		if (view == null) {
			return;
		}

		ImageButton button = (ImageButton)view.findViewById(R.id.button);
		if (button == null) {
			return;
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseButtonAction();
			}
		});
	}

	private void CloseButtonAction() {
		dismiss();
	}
}
