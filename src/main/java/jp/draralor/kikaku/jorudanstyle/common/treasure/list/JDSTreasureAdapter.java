/*
 * Binds treasure records to list rows showing a thumbnail, the name and the explanation, reusing
 * recycled row views. Thumbnails load asynchronously through JDSImageManager. Each ImageView is
 * tagged with the URL it is waiting for, and a finished load is applied only if the tag still
 * matches, so a recycled row does not show an image requested for an earlier item.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.list;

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
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;

public class JDSTreasureAdapter extends ArrayAdapter<JDSTreasureData>{

	private LayoutInflater mLayoutInflater;

	public JDSTreasureAdapter(Context context, int textViewResourceId,
	List<JDSTreasureData> objects) {
	super(context, textViewResourceId,objects);
	mLayoutInflater = (LayoutInflater) context.getSystemService( 
	Context.LAYOUT_INFLATER_SERVICE ); 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	  // 特定の行(position)のデータを得る 
	  final JDSTreasureData item = getItem(position);
	  // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る 
	  if (null == convertView) {
		  // A new row is inflated only when there is no recycled view to reuse.
		  convertView = mLayoutInflater.inflate(R.layout.view_treasure_listitem,null);
	  } 
	  
	  final ImageView imageView = (ImageView)convertView.findViewById(R.id.imageview);  
	  // A recycled row keeps the previous item's state, so the image, scale type and tag are reset
	  // here. Clearing the tag makes any pending load for the old item fail the tag check.
	  imageView.setImageResource(R.drawable.ico_no_image);
	  imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	  imageView.setTag(null);

	  final ProgressBar progress = (ProgressBar)convertView.findViewById(R.id.progress);
	  progress.setVisibility(View.INVISIBLE);
		if (!StringUtil.isEmpty(item.LogoImageUrl)) {

			// Requests the thumbnail size, and the tag holds this sized URL so the callback
			// compares the same string.
			final String imageURL = JDSImageManager.URLAddSizeParam(item.LogoImageUrl,JDSImageManager.SIZE_THUMB);
			imageView.setTag(imageURL);
			// While loading, the row shows a blank image with a visible spinner.
			imageView.setImageResource(R.drawable.ico_brank);
			progress.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener() {
				@Override
				public void OnLoadFinished(Bitmap image) {
					// If the row has since been rebound to another URL, or to no image at all
					// (null tag), the result is dropped. A null bitmap falls back to the no-image
					// icon.
					String tag = (String)imageView.getTag();
					if (StringUtil.isEqual(tag, imageURL)) {
						progress.setVisibility(View.INVISIBLE);
						if (image == null) {
							imageView.setImageResource(R.drawable.ico_no_image);	
						} else {
							imageView.setImageBitmap(image);
						}
					}
				}
			});
		}
	  
	  ((TextView)convertView.findViewById(R.id.title)).setText(item.mName);
	  convertView.findViewById(R.id.title).setVisibility(View.VISIBLE);
	  
	  ((TextView)convertView.findViewById(R.id.subtitle)).setText(item.mExplanation);
	  convertView.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
	  return convertView;
	 } 
}
