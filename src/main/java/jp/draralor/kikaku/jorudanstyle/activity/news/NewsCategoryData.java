package jp.draralor.kikaku.jorudanstyle.activity.news;

/**
 * ニュースカテゴリクラス
 */
public class NewsCategoryData {
	/**
	 * Plain holder filled from a "category" element's "title" and "code".
	 */
	public String mTitle;
	public String mCode;

	/**
	 * Constructor
	 *
	 * @param title
	 * @param code
	 */
	public NewsCategoryData(String title, String code)
	{
		mTitle = title;
		mCode = code;
	}
}
