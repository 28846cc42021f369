package jp.draralor.kikaku.jorudanstyle.activity.info;

import jp.draralor.kikaku.jorudanstyle.common.infobase.InfoBaseDetailActivity;

/**
 * One notice, chosen by the ITEM_ID extra. Opened from InfoActivity and from a notice push.
 */
public class InfoDetailActivity extends InfoBaseDetailActivity {

    /**
     * The base onCreate creates dataLoader, sets the item id and calls this, so the loader is set
     * up here, before the background load starts.
     */
    @Override
    public void UpdateData() {
        InfoActivity.setupLoader(this, dataLoader);
        super.UpdateData();
    }
}
