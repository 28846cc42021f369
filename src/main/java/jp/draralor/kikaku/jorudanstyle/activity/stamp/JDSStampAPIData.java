/*
 * Holds one stamp item from the API: its identity and text, linked landmark, shop and event ids,
 * whether it is stamped, its stamp count setting, an action and questionnaire entries. It builds
 * image URLs from a hash.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampVariableEnqueteData;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.CustomDataAction;

public class JDSStampAPIData extends APIData {
	public String ItemId;
	public String Title;
	public String MainText;
	public String AttachFileUrl;
	public String[] LandmarkIds;
	public String[] ShopIds;
	public String[] ShopNames;
	public String[] EventIds;
	public boolean IsStamped;
	public int SettingStampNum;
	public CustomDataAction Action;
	public ArrayList<JDSStampVariableEnqueteData> enquets;
	
	// スタンプ押下アクション共通処理化
	public interface JDStampDataAction {
		public void OnSelectedItem();
	}

    @Override
    public String hash2Url(Context context, String hash) {
        // A null or empty hash gives null. Otherwise the url_stamp_image string is followed by
        // "hash=" and the hash, so "ab" becomes "<base>hash=ab", and the resource must end where a
        // query parameter can follow.
        return (hash != null && !hash.isEmpty()) ? context.getString(R.string.url_stamp_image) + "hash=" + hash : null;
    }
	
}
