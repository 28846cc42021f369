package jp.draralor.kikaku.jorudanstyle.activity.info;

import android.content.Context;
import android.os.Bundle;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseActivity;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseData;
import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseDataLoader;

/**
 * Notices list, opened from the top screen and the drawer menu. A tap opens InfoDetailActivity.
 */
public class InfoActivity extends InfoBaseActivity {

    /**
     * Key of the item array in the notices reply.
     */
    static final String JSON_ROOT = "InfoItemDataJSONResult";

    /**
     * Points the loader and the image URLs of InfoBaseData at the notices API. Shared with
     * InfoDetailActivity.
     */
    static void setupLoader(Context context, InfoBaseDataLoader loader) {
        loader.APIURL = context.getString(R.string.url_info);
        loader.JSONRoot = JSON_ROOT;
        InfoBaseData.imageAPIURL = context.getString(R.string.url_info_image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailClass = InfoDetailActivity.class;
    }

    /**
     * The base onCreate creates dataLoader and calls this at once, so the loader is set up here,
     * before the background load starts.
     */
    @Override
    public void UpdateList() {
        setupLoader(this, dataLoader);
        super.UpdateList();
    }
}
