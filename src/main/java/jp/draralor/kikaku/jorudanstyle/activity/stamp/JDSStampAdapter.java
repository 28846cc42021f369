/*
 * Renders stamp items as list rows and recycles row views. On every call it resets the image,
 * progress, subtitle and QR marker, because a recycled view still holds the previous item's state.
 * The thumbnail loads asynchronously, and the result is applied only if the image view's tag still
 * names the same URL.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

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

public class JDSStampAdapter extends ArrayAdapter<JDSStampAPIData> {

	private LayoutInflater layoutInflater_;

	public JDSStampAdapter(Context context, int textViewResourceId, List<JDSStampAPIData> objects) {
		super(context, textViewResourceId, objects);
		// The inflater is fetched once and reused for every new row.
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JDSStampAPIData item = getItem(position);
		// When convertView is not null, the row is reused for a different item, so every view
		// below is reset rather than assumed blank.
		if (null == convertView) {
			convertView = layoutInflater_.inflate(R.layout.stamp_list_item, null);
		}

		final ImageView imageView = (ImageView)convertView.findViewById(R.id.stamp_list_item_image);
		imageView.setImageResource(R.drawable.ico_no_image);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Clearing the tag means a pending load started for this view's previous item no longer
		// matches, even when the new item has no image.
		imageView.setTag(null);

		final ProgressBar progress = (ProgressBar)convertView.findViewById(R.id.progress);
		progress.setVisibility(View.INVISIBLE);
		if (!StringUtil.isEmpty(item.LogoImageUrl)){
			final String imageURL = JDSImageManager.URLAddSizeParam(item.LogoImageUrl, JDSImageManager.SIZE_THUMB);
			// The tag records the URL this row currently expects, and the callback compares
			// against it.
			imageView.setTag(imageURL);
			imageView.setImageResource(R.drawable.ico_brank);
			progress.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			
			JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener(){
				@Override
				public void OnLoadFinished(Bitmap bitmap) {
					String url = (String)imageView.getTag();
					// For example, if the view is recycled from item A to item B before A's image
					// arrives, the tag holds B's URL and A's late bitmap is dropped.
					if (StringUtil.isEqual(url, imageURL)){
						progress.setVisibility(View.INVISIBLE);
						// A failed load falls back to the no-image icon instead of leaving the
						// blank placeholder.
						if (bitmap == null) {
							imageView.setImageResource(R.drawable.ico_no_image);
						}
						else{
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			});

		}

		TextView textView = (TextView)convertView.findViewById(R.id.stamp_list_item_title);
		textView.setText(item.Title);

		TextView textView1 = (TextView)convertView.findViewById(R.id.stamp_list_item_subtitle);
		textView1.setText(item.MainText);
		// Visibility is set back to VISIBLE first because a recycled row may have hidden the
		// subtitle.
		textView1.setVisibility(View.VISIBLE);
		if (StringUtil.isEmpty(item.MainText)) {
			textView1.setVisibility(View.GONE);
		}

		convertView.findViewById(R.id.imageview_qr).setVisibility(View.GONE);
		// The QR marker is visible only for stamped items and is hidden otherwise, again because
		// of recycling.
		if (item.IsStamped) {
			convertView.findViewById(R.id.imageview_qr).setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
