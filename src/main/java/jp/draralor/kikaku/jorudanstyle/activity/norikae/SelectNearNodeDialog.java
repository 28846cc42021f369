/*
 * Shows a full-width, top-aligned dialog listing named map markers so the user can pick one nearby
 * node. show stores the marker map in the fragment arguments, and onCreateDialog reads it back. It
 * sorts the names and groups stations, bus stops and ferries under one header and landmarks under
 * another, then fills the adapter. Tapping a row passes its marker to the host activity, which
 * onAttach checks for OnItemClickListener, and then closes the dialog; the close button and
 * onPause also close it.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * @class SelectNearNodeDialog
 * 近傍ノードリスト選択ダイアログ
 */
public class SelectNearNodeDialog extends JDSDialogFragment implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private NorikaeListAdapter mListViewAdapter;

	/**
	 * ダイアログを表示する
	 * @param activity 表示元のActivity
	 * @param bundle 名称をキーとしたマーカーのマップ
	 */
	public static void show(FragmentActivity activity, HashMap<String, NorikaeMarker> bundle) {
		SelectNearNodeDialog dialog = new SelectNearNodeDialog();
		Bundle b = new Bundle();
		// Kept under the "MAP" key, which BundleMap reads back whenever the list is built.
		b.putSerializable("MAP", bundle);
		dialog.setArguments(b);

		FragmentManager fm = activity.getSupportFragmentManager();
		dialog.show(fm, "near_nodes");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		init();

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_select_near_node);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCanceledOnTouchOutside(false);

		mListView = (ListView)dialog.findViewById(R.id.listView);
		mListViewAdapter = new NorikaeListAdapter(getActivity());
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnItemClickListener(this);

		List<NearNodeListData> stationList = new ArrayList<>();
		List<NearNodeListData> landmarkList = new ArrayList<>();
		List<String> keymap = new ArrayList<>();
		// Names are copied and sorted so each section lists rows in String natural order, e.g. "B"
		// before "a" because uppercase letters sort first.
		for(String key : BundleMap().keySet()) {
			keymap.add(key);
		}
		Collections.sort(keymap);
		for(String key : keymap) {
			NorikaeMarker item = BundleMap().get(key);
			NearNodeListData data = new NearNodeListData(key, new WGSLatLon(item.position()));
			data.marker = item;
			// Only stations, bus stops and ferries get their display name localized; landmarks
			// keep the raw key, and markers of any other type are left out of the list.
			if(item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION ||
					item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP ||
					item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_FERRY) {
				data.text = JDSTranslateDataManager.getInstance().localizedString(data.text);
				stationList.add(data);
			}
			else if(item.itemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
				landmarkList.add(data);
			}
		}

		List<NearNodeListData> list = new ArrayList<>();
		// A header is added only when its section has entries, so an empty map gives an empty
		// list. Headers carry a null marker and a placeholder (0,0) position.
		if(stationList.size() > 0) {
			NearNodeListData separator = new NearNodeListData(getString(R.string.norikae_category_station), new WGSLatLon(0,0));
			separator.isSectionHeader = true;
			separator.marker = null;
			list.add(separator);
			list.addAll(stationList);
		}
		if(landmarkList.size() > 0) {
			NearNodeListData separator = new NearNodeListData(getString(R.string.norikae_category_landmark), new WGSLatLon(0,0));
			separator.isSectionHeader = true;
			separator.marker = null;
			list.add(separator);
			list.addAll(landmarkList);
		}
		mListViewAdapter.addAll(list);

		CloseButtonInit(dialog);
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Dialog dialog = getDialog();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Set once the dialog exists: the window spans the full screen width in pixels, sits on
		// the top edge and takes the height of its content.
		lp.width = dm.widthPixels;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.TOP;
		dialog.getWindow().setAttributes(lp);
	}

	// 初期化
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Reset first so a host without the interface keeps no stale listener from an earlier
		// attach; row taps then only close the dialog.
		mListener = null;
		if(!(activity instanceof OnItemClickListener)) {
			LogManager.e("activity not implement interface.");
		}
		else {
			mListener = (OnItemClickListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		LogManager.d("");
		// The dialog never outlives a pause of its fragment; it is closed rather than kept for the
		// return.
		dismiss();
	}

	private HashMap<String, NorikaeMarker> BundleMap() {
		Bundle b = getArguments();
		// The cast is unchecked, so a value of another type under "MAP" fails only where an entry
		// is used.
		return (HashMap<String, NorikaeMarker>) b.getSerializable("MAP");
	}

	// アダプタ
	public class NorikaeListAdapter extends ArrayAdapter<NearNodeListData> {
		// レイアウト作成に必要な LayoutInflater を取得
		private LayoutInflater inflater;

		/** Adapterのコンストラクタ */
		public NorikaeListAdapter(Context context){
			super(context, 0);
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so both branches below set every style property; otherwise a
			// reused header row would keep its larger text and colored background.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.norikae_suggest_list_item, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.suggest_title);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.arrow_image);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)tv.getLayoutParams();
			// Selectable rows show the arrow with 18sp text and a 30px left margin; headers hide
			// it and use 24sp white text on color1 with a 10px margin.
			if(isEnabled(position)) {
				imageView.setVisibility(ImageView.VISIBLE);
				layout.setBackgroundColor(getResources().getColor(R.color.color_transparent));
				tv.setTextColor(getResources().getColor(R.color.color_text));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				mlp.setMargins(30, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
			}
			else {
				imageView.setVisibility(ImageView.GONE);
				layout.setBackgroundColor(getResources().getColor(R.color.color1));
				tv.setTextColor(getResources().getColor(R.color.color_white));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				mlp.setMargins(10, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
			}
			NearNodeListData data = getItem(position);
			tv.setText(data.text);
			tv.setLayoutParams(mlp);
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			NearNodeListData item = getItem(position);
			return !item.isSectionHeader;
		}
	}

	/**
	 * One list row: either a marker entry or a section header whose marker is null.
	 */
	private class NearNodeListData {
		public String text;
		public NorikaeMarker marker;
		public WGSLatLon latLon;
		public boolean isSectionHeader;

		public NearNodeListData(String t, WGSLatLon l) {
			text = t;
			latLon = l;
			isSectionHeader = false;
		}
	}


	// イベントリスナー
	public interface OnItemClickListener {
		public void onItemClick(NorikaeMarker item);
	}
	/**
	 * Set in onAttach from the host activity and cleared in onDetach; null when the host lacks the
	 * interface.
	 */
	private OnItemClickListener mListener;
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
	                        int position, long id) {
		// The tapped row's marker is forwarded only when a listener exists, but the dialog closes
		// either way.
		if(mListener != null) {
			NearNodeListData data = mListViewAdapter.getItem(position);
			mListener.onItemClick(data.marker);
		}
		dismiss();
	}

	// [メソッド] クローズボタン初期化
	private void CloseButtonInit(Dialog dialog) {
		// クローズボタン初期化
		View view = dialog.findViewById(R.id.layout_close);
		// If the layout has no close view or button, no handler is set and rows or a pause are the
		// only ways to close.
		if(view == null) return;
		ImageButton button = (ImageButton)view.findViewById(R.id.button);
		if(button == null) return;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View mView) {
				CloseButtonAction();
			}
		});
	}
	// [メソッド] クローズボタンを押した時の動作
	private void CloseButtonAction() {
		dismiss();
	}
}
