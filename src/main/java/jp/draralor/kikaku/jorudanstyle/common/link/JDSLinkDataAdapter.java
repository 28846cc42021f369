/*
 * Fills each row of a link list with an image plus a title and description chosen by language from
 * a JDSLinkDataElement. Rows reuse recycled views. Each row first shows a placeholder, then asks
 * JDSImageManager to load the element's image URL asynchronously. The URL stored as the image
 * view's tag lets a late callback tell that the row now shows another element, and then leave the
 * image untouched.
 */
package jp.draralor.kikaku.jorudanstyle.common.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

public class JDSLinkDataAdapter extends ArrayAdapter<JDSLinkDataElement> {

    private LayoutInflater layoutInflater_;

    public JDSLinkDataAdapter(Context context, int textViewResourceId, ArrayList<JDSLinkDataElement> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 特定の行(position)のデータを得る
        final JDSLinkDataElement item = getItem(position);

        // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
        if (null == convertView) {
            convertView = layoutInflater_.inflate(R.layout.link_list_item, null);
        }

        final ImageView imageView = (ImageView)(convertView.findViewById(R.id.imageview));
        // Reset first, so a recycled row never keeps the previous element's picture while its own
        // loads.
        imageView.setImageResource(R.drawable.ico_no_image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(item.mImageURL);
		if( StringUtil.isEmpty(item.mImageURL) == false ) {
			JDSImageManager.getInstance().LoadAsync(item.mImageURL, new JDSImageManagerListener() {
				@Override
				public void OnLoadFinished(Bitmap bitmap) {
					if( bitmap != null ) {
						String tag = (String)(imageView.getTag());
						// Applies the bitmap only if the view still carries this element's URL; a
						// reused row has a newer tag.
						if ( (tag != null) && (tag.equals(item.mImageURL)) )
							imageView.setImageBitmap(bitmap);
					}	
				}
			});
		}

        // Title and description are looked up by the current request language id in the element's
        // per-language maps.
        String lang_id = CommonUtil.getRequestLanguageId();
        TextView textview_1 = (TextView) convertView.findViewById(R.id.title);
        textview_1.setText(item.mTitleMap.get(lang_id));
        
        TextView textview_2 = (TextView) convertView.findViewById(R.id.subtitle);
        textview_2.setText(item.mDescMap.get(lang_id));

        return convertView;
    }
}
