/*
 * One special-contents record filled by SpecialDataLoader, which also turns image hashes into
 * URLs.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.CustomDataAction;

public class SpecialData extends APIData {
	public interface SpecialDataAction {
		void OnSelectedItem();
	}
	public CustomDataAction Action;
	public String ItemId;
	public String Title;
	public String MainText;
	public String AttachFileUrl;
	public String[] LandmarkIds;
	public String[] EventIds;
	/**
	 * 画像のhashをURLに変換する機能 コンストラクタが無いので、ここで実装しておく
	 */
	@Override
	public String hash2Url(Context context, String hash) {
		// A null or empty hash gives null, so the loader's AttachFileUrl is null when contents_img
		// is empty.
		if (hash == null || hash.isEmpty()) {
			return null;
		}
		// The hash is appended straight after the resource string, so that string must supply the
		// separator before "hash=".
		return context.getString(R.string.url_special_image)+"hash="+hash;
	}
}
