/*
 * Compound view that inflates a layout holding one large image and a horizontal scroller of four
 * image slots, and shows either the single image or the scroller according to its Type. Callers
 * fill it by setting bitmaps or resources and storing a URL for each view. Tapping a view whose
 * URL is set opens ImageViewerActivity with that URL, but only when the build flag allows it. The
 * count of usable slots, imageMax, is read from a string resource at construction and gates the
 * visibility and image setters, while the URL setter and click handling ignore it.
 * initMultiImageSize reads the view's current width, so it must run after layout.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;

public class DetailImageView extends LinearLayout implements View.OnClickListener {

    /**
     * Target for a tap on the single image; it stays null until singleSetURL is called, so taps do
     * nothing before then.
     */
    public String URLSingle;
    /**
     * One URL per multi slot, indexed like image1..image4; null entries make those slots ignore
     * taps.
     */
    public String[] URLMulti;

    /**
     * Count of slot views in the layout; multiGetImageView's id table has exactly this many
     * entries, so addresses 0..3 are the only valid ones.
     */
    public static final int IMAGE_VIEW_MAX = 4;

    public enum Type {
        Single,
        Multi
    }

    /**
     * Slots in use, set by multiSetImageNum; this may be smaller or larger than IMAGE_VIEW_MAX.
     */
    private int imageMax;
    private Type type = Type.Single;

    public DetailImageView(Context context){
        super(context);
        init(context);
    }
    public DetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public DetailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /////////////////////////////////////////////////////
    // create
    /////////////////////////////////////////////////////
    private void init(Context _context) {

        this.setOrientation(VERTICAL);

        // Inflating with attachToRoot true adds the layout's children under this view, so the
        // findViewById calls below can reach them.
        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_detail_imageview, this, true);

        // array
        URLMulti = new String[IMAGE_VIEW_MAX];
        // store image MAX count
        String text = _context.getString(R.string.detail_image_max);
        int max = Integer.parseInt(text);
        // Hides slots beyond the configured maximum; for example, a value of 2 leaves image1 and
        // image2 visible and makes image3 and image4 GONE.
        multiSetImageNum(max);
        singleGetImageView().setOnClickListener(this);

        // listener
        for (int i = 0; i < IMAGE_VIEW_MAX; i++) {
            ImageView iv = multiGetImageView(i);
            iv.setOnClickListener(this);
        }

    }

    /**
     * Makes every slot as wide as this view, or three fifths of it when the landmark flag is set,
     * and gives each a fixed right margin; getWidth is 0 before layout, which would give
     * zero-width slots.
     */
    public void initMultiImageSize(){
        final float Rect = 10.0f;
        int width;
        width = this.getWidth();

        if( LandmarkDataLoader.landmarkDetailMultiImagesFlg ) {
            // The integer division runs first: a 503 px view gives (503 / 5) * 3 = 100 * 3 = 300
            // px.
            width = (width / 5) * 3;
        }

        for (int i = 0; i < IMAGE_VIEW_MAX; i++) {
            ViewGroup.LayoutParams layoutParams = multiGetImageView(i).getLayoutParams();
            layoutParams.width = width;
            // This is the same params object as above, cast to reach the margin field, so the
            // slot's parent must supply margin-capable params.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)multiGetImageView(i).getLayoutParams();
            mlp.rightMargin = (int)Rect;
            multiGetImageView(i).setLayoutParams(layoutParams);
            multiGetImageView(i).setLayoutParams(mlp);
        }
    }



    /////////////////////////////////////////////////////
    // type
    /////////////////////////////////////////////////////
    public void setType(Type typeValue) {
        // Also records type, which DetailImageViewUtil.ImageSet reads to choose the single or
        // multi loading path.
        HorizontalScrollView hsv = (HorizontalScrollView)findViewById(R.id.scrollView);
        ImageView iv = (ImageView)findViewById(R.id.imageView);
        type = typeValue;
        if (typeValue == Type.Single) {
            iv.setVisibility(View.VISIBLE);
            hsv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.GONE);
            hsv.setVisibility(View.VISIBLE);
        }
    }
    public Type getType() {
        return type;
    }

    /////////////////////////////////////////////////////
    // event
    /////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // Stays null when the feature flag is off or when v matches none of the five ids; in
        // either case nothing is launched.
        String targetURL = null;

        if (JDSBuildConfig.isEnableDetailImageViewer()) {

            // Views are compared by identity against a fresh lookup of each id.
            if(v == findViewById(R.id.imageView)) {
                targetURL = URLSingle;
            } else if(v == findViewById(R.id.image1)) {
                targetURL = URLMulti[0];
            } else if(v == findViewById(R.id.image2)) {
                targetURL = URLMulti[1];
            } else if(v == findViewById(R.id.image3)) {
                targetURL = URLMulti[2];
            } else if(v == findViewById(R.id.image4)) {
                targetURL = URLMulti[3];
            }

            if (targetURL != null) {
                // jump. ImageViewerActivity
                CommonActivity activity = (CommonActivity)getContext();

                if (activity != null) {
                    Intent intent = new Intent(activity, ImageViewerActivity.class);
                    // ImageViewerActivity reads this "URL" extra in its onCreate.
                    intent.putExtra("URL", targetURL);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        }

    }

    /////////////////////////////////////////////////////
    // type : single
    /////////////////////////////////////////////////////
    public ImageView singleGetImageView() {
        ImageView iv = (ImageView)findViewById(R.id.imageView);
        return iv;
    }
    public void singleSetVisibility(int visibility) {
        ImageView iv = singleGetImageView();
        iv.setVisibility(visibility);
    }
    public void singleSetURL(String URL) {
        URLSingle = URL;
    }
    public void singleSetImageBitmap(Bitmap bitmap) {
        ImageView iv = singleGetImageView();
        iv.setImageBitmap(bitmap);
    }
    public void singleSetImageResource(int resId) {
        ImageView iv = singleGetImageView();
        iv.setImageResource(resId);
    }

    /////////////////////////////////////////////////////
    // type : multi
    /////////////////////////////////////////////////////
    public ImageView multiGetImageView(int address) {
        // address indexes this table directly, so values outside 0..3 throw
        // ArrayIndexOutOfBoundsException; imageMax is not checked here.
        int[] iid = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
        ImageView iv = (ImageView)findViewById(iid[address]);
        return iv;
    }
    public void multiSetVisibility(int address, int visibility) {
        // Addresses at or past imageMax are ignored without an error.
        if (address < imageMax) {
            ImageView iv = multiGetImageView(address);
            iv.setVisibility(visibility);
        }
    }
    public void multiSetURL(int address, String  URL) {
        // Unlike the other multi setters, this one has no imageMax guard; only the array bound
        // applies.
        URLMulti[address] = URL;
    }
    public void multiSetImageNum(int num) {
        // Visibility is reset on all four slots, so a smaller num hides slots again and a larger
        // one reveals them; 0 hides every slot and anything above 4 shows all four.
        imageMax = num;

        for (int i = 0; i < IMAGE_VIEW_MAX; i++) {
            ImageView iv = multiGetImageView(i);
            iv.setVisibility(View.VISIBLE);
            if (i >= num) {
                iv.setVisibility(View.GONE);
            }
        }
    }
    public int multiGetImageNum() {
        return imageMax;
    }
    public void multiSetImageBitmap(int address, Bitmap bitmap) {
        if (address < imageMax) {
            ImageView iv = multiGetImageView(address);
            iv.setImageBitmap(bitmap);
        }
    }
    public void multiSetImageResource(int address, int resId) {
        if (address < imageMax) {
            ImageView iv = multiGetImageView(address);
            iv.setImageResource(resId);
        }
    }
}
