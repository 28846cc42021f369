/*
 * Turns ShopData items into list rows in one of two modes. The normal mode uses shop_list_item.
 * The myspot mode uses myspot_list_item and wires a delete button to a callback. An item with an
 * empty ItemId is drawn as a single no-contents message instead of shop details. Logos load
 * asynchronously through JDSImageManager, and the ImageView tag makes sure a recycled row shows
 * only the image requested for its current item.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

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
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

/**************************************************************************************************
 *　ShopAdapter
 *
 *      ListView用Adapter
 *
 */
public class ShopAdapter extends ArrayAdapter<ShopData> {

    private LayoutInflater layoutInflater_;
    /**
     * Set only by the four-argument constructor. It chooses the row layout and whether the arrow
     * is shown.
     */
    boolean  IsMyspotMode = false;

    CategoryManager mCategoryManager;

    //Myspot仕様
    public interface OnMySpotDelete {
        void OnDelete( ShopData o );
    }

    OnMySpotDelete mMyspotDelete;

    public ShopAdapter(Context context, int textViewResourceId, List<ShopData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCategoryManager = new CategoryManager(context);
    }
    /**
     * Turns on myspot mode; each bound row's delete button passes its item to myspotDelete.
     */
    public ShopAdapter(Context context, int textViewResourceId, List<ShopData> objects, OnMySpotDelete myspotDelete ) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCategoryManager = new CategoryManager(context);
        IsMyspotMode = true;
        mMyspotDelete = myspotDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 特定の行(position)のデータを得る
        final ShopData item = getItem(position);
        // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
        if (null == convertView) {
            // The layout is chosen only when a new view is inflated. The mode is fixed per
            // adapter, so recycled views already have the right layout.
            int id = R.layout.shop_list_item;
            if( IsMyspotMode ){
                id = R.layout.myspot_list_item;
            }

            convertView = layoutInflater_.inflate(id, null);
        }

        if( StringUtil.isEmpty(item.ItemId)) {
            //内容なし
            convertView.findViewById(R.id.imageview).setVisibility(View.GONE);
            convertView.findViewById(R.id.tag).setVisibility(View.GONE);
            convertView.findViewById(R.id.title).setVisibility(View.GONE);
            convertView.findViewById(R.id.subtitle).setVisibility(View.GONE);
            convertView.findViewById(R.id.shop_list_item_arrow).setVisibility(View.GONE);
            convertView.findViewById(R.id.textview_nocontents).setVisibility(View.VISIBLE);
        }
        else{
            // Viewに詳細を表示
            //
            ////////////////////// ロゴイメージ（128サイズでよい）
                    //loasync使用
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
            imageView.setVisibility(View.VISIBLE);
            // Clearing the tag makes any pending load for the row's previous item fail the tag
            // check. If this item has no logo URL, the tag stays null and the no-image icon
            // remains.
            imageView.setTag(null);
            if( !IsMyspotMode ) {
                convertView.findViewById(R.id.shop_list_item_arrow).setVisibility(View.VISIBLE);
            }
            convertView.findViewById(R.id.textview_nocontents).setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ico_no_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);	//fill parentの時のみ指定すること

            final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
            progress.setVisibility(View.INVISIBLE);

            if (!StringUtil.isEmpty(item.LogoImageUrl))
            {
                // The URL is given the thumbnail size parameter. The resulting string is also the
                // tag that the callback compares against.
                final String imageURL = JDSImageManager.URLAddSizeParam(item.LogoImageUrl,JDSImageManager.SIZE_THUMB);
                imageView.setTag(imageURL);
                imageView.setImageResource(R.drawable.ico_brank);
                progress.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                //イメージダウンロード開始、結果をメインイメージスレッドから通知
                JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener() {
                    @Override
                    public void OnLoadFinished(Bitmap bitmap) {
                        // 再利用されたViewには別の画像を表示しない
                        String tag = (String)imageView.getTag();
                        // Example: a view bound to shop A's URL and then reused for shop B carries
                        // B's URL as its tag. When A's image arrives, the tags differ and A's
                        // bitmap is not shown.
                        if (StringUtil.isEqual(tag, imageURL))
                        {
                            progress.setVisibility(View.INVISIBLE);
                            // A null bitmap puts back the no-image icon in place of the blank
                            // placeholder.
                            if( bitmap == null ){
                                imageView.setImageResource(R.drawable.ico_no_image);
                            }
                            else{
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }

            ////////////////////// 所属エリア
            TextView textView = (TextView) convertView.findViewById(R.id.tag);
            // Newlines from AreaIds2String become spaces so the area names stay on one line in the
            // tag view.
            textView.setText( mCategoryManager.AreaIds2String(item.AreaIds).replace('\n',' '));
            textView.setVisibility(View.VISIBLE);

            ////////////////////// タイトル
            TextView textView1 = (TextView) convertView.findViewById(R.id.title);
            textView1.setText(item.Title);
            textView1.setVisibility(View.VISIBLE);

            ////////////////////// サブテキスト
            TextView textView2 = (TextView) convertView.findViewById(R.id.subtitle);
            textView2.setText(item.MainText);
            textView2.setVisibility(View.VISIBLE);

            // Myspot仕様
            if( mMyspotDelete != null ) {
                Button ib = (Button) convertView.findViewById(R.id.MyspotDelete);
                ib.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {
                                              mMyspotDelete.OnDelete(item);
                                          }
                                      }
                );
            }
        }
        return convertView;
    }
}
