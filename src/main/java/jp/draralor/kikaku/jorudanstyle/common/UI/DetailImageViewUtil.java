/*
 * Static helpers that configure a DetailImageView and fill it from an APIData record. The expected
 * order is an Init call, which picks the type and hides the view, then InitSize once the view has
 * a width, then ImageSet, which follows the type chosen earlier. Images come back through
 * JDSImageManager.LoadAsync callbacks. A callback writes the bitmap and URL into the view only
 * when a bitmap arrived, so a failed load leaves the earlier content in place.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

public class DetailImageViewUtil {
    /**
     * Chooses Multi only when target's fully qualified class name appears in the
     * multi_detail_image_activities array, and Single otherwise; a null iv does nothing.
     */
    public static void InitClass(DetailImageView iv, Class target) {
        if (iv != null) {
            iv.setType(DetailImageView.Type.Single);
            JDSApplicationManager manager = JDSApplicationManager.getInstance();
            Resources res = manager.getApplicationContext().getResources();
            String[] classnames = res.getStringArray(R.array.multi_detail_image_activities);

            for (String classname: classnames) {
                if (target.getName() != null && classname != null) {
                    if (classname.equals(target.getName())) {
                        iv.setType(DetailImageView.Type.Multi);
                        break;
                    }
                }
            }
            // INVISIBLE rather than GONE, so the view is still laid out and has a width by the
            // time InitSize runs; InitSize then makes it visible.
            iv.setVisibility(View.INVISIBLE);
        }
    }

    public static void InitType(DetailImageView iv, DetailImageView.Type type) {
        if (iv != null) {
            iv.setType(type);
            iv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run after layout, because initMultiImageSize sizes the slots from the view's current
     * width.
     */
    public static void InitSize(DetailImageView iv){
        if (iv != null) {
            iv.initMultiImageSize();
            iv.setVisibility(View.VISIBLE);
        }
    }

    public static void ImageSet(final DetailImageView iv, final APIData data, final int areaImageID) {
        if (iv != null) {
            // set type
            if (iv.getType() == DetailImageView.Type.Single) {
                ImageSetSingle(iv, data);
            } else {
                ImageSetMulti(iv, data, areaImageID);
            }
        }
    }


    private static void ImageSetSingle(final DetailImageView iv, APIData data) {
        if (iv == null || data == null) {
            return;
        } else if (StringUtil.isEmpty(data.LogoImageUrl)) {
            return;
        }

        // The SIZE_HIGH URL is also the one stored on the view and later passed to the viewer on
        // tap.
        final String URL = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, JDSImageManager.SIZE_HIGH);
        JDSImageManager im = JDSImageManager.getInstance();
        im.LoadAsync(URL, new JDSImageManagerListener() {
            @Override
            public void OnLoadFinished(Bitmap bitmap) {
                // A null bitmap leaves the single image as it was.
                if (bitmap != null) {
                    iv.singleSetImageBitmap(bitmap);
                    iv.singleSetVisibility(View.VISIBLE);
                    iv.singleSetURL(URL);
                }
            }
        });
    }

    private static void ImageSetMulti(final DetailImageView iv, APIData data, final int areaImageID) {
        if (iv == null) {
            return;
        }

        // There is no image when data is missing, or when the logo URL is empty and ImageURLs has
        // no non-empty entry.
        boolean isNoImage = false;
        if (data == null) {
            isNoImage = true;
        } else if (StringUtil.isEmpty(data.LogoImageUrl)) {
            if (CommonUtil.lengthStringArrayNoEmpty(data.ImageURLs) == 0) {
                isNoImage = true;
            }
        }

        // init image
        for (int i = 0; i < iv.multiGetImageNum(); i++) {
            iv.multiSetImageResource(i, R.drawable.ico_no_image);
            iv.multiSetVisibility(i, View.GONE);
        }

        // area image
        iv.multiSetVisibility(0, View.VISIBLE);
        if (areaImageID != 0) {
            iv.multiSetImageResource(0, areaImageID);
        }

        // No image
        if (isNoImage) {
            return;
        }

        final int arrayIndex;

        JDSApplicationManager manager = JDSApplicationManager.getInstance();
        Resources res = manager.getApplicationContext().getResources();
        // Mode 1 puts the logo in slot 0 and shifts ImageURLs up one slot; any other mode starts
        // ImageURLs at slot 0, where a loaded image replaces the area image.
        int mode = res.getInteger(R.integer.detail_image_mode);

        if (mode == 1) {
            arrayIndex = 1;
            if (data.LogoImageUrl != null && data.LogoImageUrl.length() > 0) {
                final String URL = JDSImageManager.URLAddSizeParam(data.LogoImageUrl, JDSImageManager.SIZE_HIGH);
                JDSImageManager im = JDSImageManager.getInstance();
                im.LoadAsync(URL, new JDSImageManagerListener(){
                    @Override
                    public void OnLoadFinished(Bitmap bitmap) {
                        if (bitmap != null) {
                            iv.multiSetImageBitmap(0, bitmap);
                            iv.multiSetVisibility(0, View.VISIBLE);
                            iv.multiSetURL(0, URL);
                        }
                    }
                });
            }
        } else {
            arrayIndex = 0;
        }
        for (int i = 0; i < data.ImageURLs.length; i++) {
            // Only entries whose target slot fits are loaded: with imageMax 4 in mode 1, ImageURLs
            // 0..2 fill slots 1..3 and entry 3 is dropped.
            if (!StringUtil.isEmpty(data.ImageURLs[i]) && i + arrayIndex < iv.multiGetImageNum()) {
                final String URL = JDSImageManager.URLAddSizeParam(data.ImageURLs[i], JDSImageManager.SIZE_HIGH);
                // Copied into a final local so each callback writes to its own slot, whatever
                // order the loads finish in.
                final int noI = i + arrayIndex;
                JDSImageManager im = JDSImageManager.getInstance();
                im.LoadAsync(URL, new JDSImageManagerListener() {
                    @Override
                    public void OnLoadFinished(Bitmap bitmap) {
                        if (bitmap != null) {
                            iv.multiSetImageBitmap(noI, bitmap);
                            iv.multiSetVisibility(noI, View.VISIBLE);
                            iv.multiSetURL(noI, URL);
                        }
                    }
                });
            }
        }
    }
}
