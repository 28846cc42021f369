/*
 * Binds SpecialData items into reusable list rows showing a title, an optional subtitle and a
 * thumbnail loaded in the background. Each row's image view is tagged with the URL it asked for,
 * and the load callback only touches the row while that tag still matches, so a row recycled for
 * another item never shows the earlier item's image.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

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

public class SpecialAdapter extends ArrayAdapter<SpecialData> {

	private LayoutInflater layoutInflater_;
	public SpecialAdapter(Context context, int textViewResourceId, List<SpecialData> objects) {
		super(context, textViewResourceId, objects);
        // Fetched once here so that every getView call can reuse the same inflater.
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SpecialData item = getItem(position);
		if (convertView == null) {
			// A recycled row keeps whatever the previous item set, so every view below is reset
			// for each position.
			convertView = layoutInflater_.inflate(R.layout.special_list_item, null);
		}

		final ImageView imageView = (ImageView) convertView.findViewById(R.id.special_list_item_image);
		imageView.setImageResource(R.drawable.ico_no_image);
		// Clearing the tag makes any callback still pending for the row's previous item fail its
		// tag check.
		imageView.setTag(null);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
		progress.setVisibility(View.INVISIBLE);
		if (!StringUtil.isEmpty(item.LogoImageUrl)) {
			// This exact string is both the tag and the load key, which is what lets the callback
			// compare them.
			final String imageURL = JDSImageManager.URLAddSizeParam(item.LogoImageUrl, JDSImageManager.SIZE_THUMB);
			imageView.setTag(imageURL);
			imageView.setImageResource(R.drawable.ico_brank);
			progress.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener(){
				@Override
				public void OnLoadFinished(Bitmap image) {
					String tag = (String)imageView.getTag();
					// A mismatch means the row was rebound to another item or to no image, so the
					// bitmap is dropped.
					if (StringUtil.isEqual(tag, imageURL)) {
						progress.setVisibility(View.INVISIBLE);
						// A failed load falls back to the no-image icon rather than leaving the
						// blank placeholder.
						if (image == null) {
							imageView.setImageResource(R.drawable.ico_no_image);
						} else {
							imageView.setImageBitmap(image);
						}
					}
				}});

		}
		
		TextView textView = (TextView)convertView.findViewById(R.id.special_list_item_title);
		textView.setText(item.Title);
		TextView subTextView = (TextView)convertView.findViewById(R.id.special_list_item_subtitle);
		subTextView.setText(item.MainText);
		// Made visible again first because a recycled row may have been set to GONE for an item
		// with no text.
		subTextView.setVisibility(View.VISIBLE);
		if (StringUtil.isEmpty(item.MainText)) {
			subTextView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
