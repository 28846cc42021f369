/*
 * Builds one row per area group for the group list. Each row shows an image chosen from the
 * group's area code, the group name in the current request language, and a joined string of the
 * group's areas from JDSAreaChangeDataManager. Rows are inflated from areachange_list_item, or
 * reused when the list hands back a recycled view.
 */
package jp.lg.nagano.pref.naganonavi.areachange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeGroupData;
import jp.lg.nagano.pref.naganonavi.R;

/**
 * エリア切替アクティビティのアダプタ
 *
 */
public class AreaChangeAdapter extends ArrayAdapter<JDSAreaChangeGroupData> {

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
	public AreaChangeAdapter(final Context context, final int textViewResourceId,
			final List<JDSAreaChangeGroupData> objects) {
		// Rows come from the overridden getView, so the resource id given to the superclass is
		// never used to build them; the group screen passes 0.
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

		final JDSAreaChangeGroupData item = this.getItem(position);

		// A recycled view still shows an earlier row, so every field below is set again for each
		// position rather than only on inflation.
		if (convertView == null) {
			convertView = layoutInflater_.inflate(R.layout.areachange_list_item, null);
		}

		// An unknown group code yields 0 from AreaChangeUtil, which is not a valid drawable
		// resource ID.
		final int resID = AreaChangeUtil.groupAreaCode2ImageID(item.mAreaCode);
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
		imageView.setImageResource(resID);

		// The name lookup is keyed by the request language id, so the same group shows a different
		// name per language setting.
		final String name = item.mNameMap.get(CommonUtil.getRequestLanguageId());
		final TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(name);

		// The description is resolved from the manager by area code on every call rather than
		// being stored in the group data.
		final String desc = JDSAreaChangeDataManager.getInstance().areasJoinedString(item.mAreaCode);
		final JDSTextView text = (JDSTextView) convertView.findViewById(R.id.text);
		text.setText(desc);

		return convertView;
	}

}
