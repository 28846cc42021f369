/*
 * Binds NewsData rows into news_list_item views, reusing recycled views, and loads each row's logo
 * thumbnail asynchronously through JDSImageManager. The image view's tag holds the URL the row
 * currently wants, so a callback that arrives after the view has been recycled for another item is
 * ignored.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

/**
 * ニュースデータのリスト表示用Adapter
 */
public class NewsAdapter extends ArrayAdapter<NewsData> {
	/** LayoutInflater */
	private LayoutInflater layoutInflater_;

	/**
	 * コンストラクタ
	 *
	 * @param context Context
	 * @param textViewResourceId
	 * @param objects
	 */
	public NewsAdapter(Context context, int textViewResourceId, List<NewsData> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsData item = getItem(position);

		// 再利用できるビューがなければ生成する
		if (null == convertView) {
			convertView = layoutInflater_.inflate(R.layout.news_list_item, null);
		}

		// タイトル・エリア
		TextView textViewTitle = (TextView) convertView.findViewById(R.id.title);
		TextView textViewSubTitle = (TextView) convertView.findViewById(R.id.subtitle);

		textViewTitle.setText(item.mTitle);

		// The subtitle joins contributor and registration date with " - ": contributor X with date
		// Y gives "X - Y", date Y alone gives "Y", and with no date the contributor is shown
		// alone.
		String subTitle = item.mContributor;
		if (!StringUtil.isEmpty(item.mRegistDate)) {
			if (StringUtil.isEmpty(subTitle)) {
				subTitle = item.mRegistDate;
			} else {
				subTitle += " - " + item.mRegistDate;
			}
		}
		textViewSubTitle.setText(subTitle);

		// ロゴ画像
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
		// Every field is reset here because a recycled view still shows the previous item's image,
		// tag and spinner.
		imageView.setImageResource(R.drawable.ico_no_image);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Clearing the tag makes any load still pending for the previous item fail the tag check
		// below.
		imageView.setTag(null);

		final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
		progress.setVisibility(View.INVISIBLE);

		if (!StringUtil.isEmpty(item.LogoImageUrl)) {
			// ロゴ画像を取得する。
			final String imageURL = JDSImageManager.URLAddSizeParam(item.LogoImageUrl, JDSImageManager.SIZE_THUMB);
			imageView.setTag(imageURL);
			imageView.setImageResource(R.drawable.ico_brank);
			progress.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener() {
				public void OnLoadFinished(Bitmap bitmap) {
					// タグ(=URL)が一致する場合のみ、コントロールを更新する。
					// (getView()内で一番最後に飛んできたイベントでのみ更新する)
					String tag = (String) imageView.getTag();
					// On a match the spinner is hidden, and a null bitmap falls back to the
					// no-image icon.
					if (StringUtil.isEqual(tag, imageURL)) {
						progress.setVisibility(View.INVISIBLE);

						if (null == bitmap) {
							imageView.setImageResource(R.drawable.ico_no_image);
						} else {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			});
		}

		return convertView;
	}

}
