/*
 * Builds the rows of the landmark list, and of the my-spot list when the adapter is made with a
 * delete callback, which selects the other row layout and wires each row's delete button. An item
 * with an empty ItemId is drawn as a no-contents placeholder. Other rows show a thumbnail loaded
 * asynchronously through JDSImageManager, the area names, the title and the main text. Because
 * rows are recycled, each call resets every view state it uses.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

public class LandmarkAdapter extends ArrayAdapter<LandmarkData> {

	private LayoutInflater layoutInflater_;
	CategoryManager mCategoryManager;
	/**
	 * True only with the second constructor; chooses the my-spot row layout.
	 */
	boolean IsMyspotMode = false;
	OnMySpotDelete mMyspotDelete;

	public LandmarkAdapter(Context context, int textViewResourceId,
			List<LandmarkData> objects) {
		super(context, textViewResourceId, objects);

		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCategoryManager = new CategoryManager(context);
	}

	public LandmarkAdapter(Context context, int textViewResourceId,
			List<LandmarkData> objects, OnMySpotDelete myspotDelete) {
		super(context, textViewResourceId, objects);

		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCategoryManager = new CategoryManager(context);
		IsMyspotMode = true;
		mMyspotDelete = myspotDelete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LandmarkData item = getItem(position);

		// One adapter always inflates the same layout, so any recycled row fits.
		if (null == convertView) {

			int layoutId = (IsMyspotMode) ? R.layout.myspot_list_item
					: R.layout.landmark_list_item;

			convertView = layoutInflater_.inflate(layoutId, null);
		}

		// Placeholder row: everything but the no-contents text is hidden, and the else branch
		// makes each of these visible again for recycled rows.
		if (StringUtil.isEmpty(item.ItemId)) {
			convertView.findViewById(R.id.imageview).setVisibility(View.GONE);
			convertView.findViewById(R.id.tag).setVisibility(View.GONE);
			convertView.findViewById(R.id.title).setVisibility(View.GONE);
			convertView.findViewById(R.id.subtitle).setVisibility(View.GONE);
			convertView.findViewById(R.id.landmark_list_item_arrow).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.textview_nocontents)
					.setVisibility(View.VISIBLE);
		} else {
			// Thumbnail

			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			// Starts from the no-image icon, crop scaling and no tag, undoing what a previous item
			// left on this recycled view.
			imageView.setImageResource(R.drawable.ico_no_image);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setTag(null);
			imageView.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.landmark_list_item_arrow).setVisibility(
					View.VISIBLE);
			convertView.findViewById(R.id.textview_nocontents)
					.setVisibility(View.GONE);

			final ProgressBar progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			progress.setVisibility(View.INVISIBLE);

			if (!StringUtil.isEmpty(item.LogoImageUrl)) {

				final String imageURL = JDSImageManager.URLAddSizeParam(
						item.LogoImageUrl, JDSImageManager.SIZE_THUMB);

				// ImageViewにURLを刻印
				imageView.setTag(imageURL);
				imageView.setImageResource(R.drawable.ico_brank);
				progress.findViewById(R.id.progress).setVisibility(View.VISIBLE);

				JDSImageManager.getInstance().LoadAsync(imageURL,
						new JDSImageManagerListener() {
							@Override
							public void OnLoadFinished(Bitmap bitmap) {
								String tag = (String) imageView.getTag();
								if (StringUtil.isEqual(tag, imageURL)) {
									progress.setVisibility(View.INVISIBLE);

									// A null bitmap falls back to the no-image icon.
									if (bitmap == null) {
										imageView
												.setImageResource(R.drawable.ico_no_image);
									} else {
										imageView.setImageBitmap(bitmap);
									}
								}
							}

						});

			} else if (getContext().getResources().getBoolean(
					R.bool.enable_landmark_area_image_when_noimage)
					&& (CommonUtil.lengthStringArray(item.AreaIds) == 1)) {
				// Without a logo, when the resource flag allows it and the item has exactly one
				// area, that area's image is used; a resource id of 0 leaves the no-image icon.
				int resID = CommonUtil.AreaImageIDFromString(item.AreaIds[0]);
				if (resID != 0) {
					imageView.setImageResource(resID);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}

			// Tag
			{
				TextView textView = (TextView) convertView.findViewById(R.id.tag);
				// Newlines in the area names become spaces to keep the tag on one line.
				textView.setText(mCategoryManager.AreaIds2String(item.AreaIds)
						.replace('\n', ' '));
				textView.setVisibility(View.VISIBLE);
			}
			// Title
			{
				TextView tv = (TextView) convertView.findViewById(R.id.title);
				tv.setText(item.Title);
				tv.setVisibility(View.VISIBLE);
			}

			// SubTitle
			{
				TextView tv = (TextView) convertView.findViewById(R.id.subtitle);
				tv.setText(item.MainText);
				tv.setVisibility(View.VISIBLE);
			}

			// The listener is set again on each bind so it refers to the item now in this row.
			if (mMyspotDelete != null) {
				Button ib = (Button) convertView.findViewById(R.id.MyspotDelete);
				ib.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMyspotDelete.OnDelete(item);
					}
				});
			}

		}

		return convertView;
	}

	public interface OnMySpotDelete {
		void OnDelete(LandmarkData item);
	}

}
