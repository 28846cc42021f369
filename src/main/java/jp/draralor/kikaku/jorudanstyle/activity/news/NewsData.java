/*
 * A news or flyer item as filled by NewsDataLoader; hash2Url turns an image hash into a URL whose
 * base depends on mType.
 */
package jp.draralor.kikaku.jorudanstyle.activity.news;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.APIData;

/**
 * ニュースデータクラス
 */
public class NewsData extends APIData {

	public enum Type {
		News,
		Flayer
	}

	public Type     mType;
	public String   mItemID;
	public String   mTitle;
	public String   mMainText;
	public String   mContributor;
	public String   mRegistDate;
	public String[] mLandmarks;
	public String[] mEvents;

	@Override
	public String hash2Url(Context context, String hash) {
		if (null == hash || hash.isEmpty()) {
			return null;
		}
		// Any item that is not News, including one with a null mType, gets the flyer image base.
		if (mType == Type.News) {
			return context.getString(R.string.url_news_image) + "&hash=" + hash;
		} else {
			return context.getString(R.string.url_flyer2_image) + "&hash=" + hash;
		}
	}
}
