/*
 * Builds the rows of the area list on the detail screen, each showing only the area's name in the
 * current request language, laid out from areachange_list_item_detail. A view the list hands back
 * for reuse is filled again instead of inflating a new one.
 */
package jp.lg.nagano.pref.naganonavi.areachange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeData;
import jp.lg.nagano.pref.naganonavi.R;

/**
 * エリア切替詳細のアダプタ
 *
 */
public class AreaChangeDetailAdapter extends ArrayAdapter<JDSAreaChangeData> {

	/** レイアウトインフレータ */
	private LayoutInflater layoutInflater_;

	/** コンテキスト */
	private Context mContext;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param textViewResourceId
	 *            id
	 * @param objects
	 *            情報
	 */
	public AreaChangeDetailAdapter(final Context context, final int textViewResourceId, final List<JDSAreaChangeData> objects) {
		// Rows are built by the overridden getView, so the resource id passed here goes unused;
		// the detail screen passes 0.
		super(context, textViewResourceId, objects);

		// レイアウトインフレータを取得
		layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	/**
	 * Viewの取得
	 * 
	 * @param position
	 *            位置
	 * @param convertView
	 *            Viewのコンバート
	 * @param parent
	 *            Viewグループ
	 * @return convertView：コンバートView
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		final JDSAreaChangeData item = this.getItem(position);

		// Only a missing convertView is inflated; the title is reset on every call because a
		// recycled view still shows another area.
		if (convertView == null) {
			convertView = layoutInflater_.inflate(R.layout.areachange_list_item_detail, null);
		}

		final String name = item.mNameMap.get(CommonUtil.getRequestLanguageId());
		final TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(name);

		return convertView;
	}

}
