package jp.draralor.kikaku.jorudanstyle.common.keyword;

/**
 * Observer of JDSKeywordLayout, told when the keyword has changed.
 */
public interface JDSKeywordLayoutInterface {
	void onChange();
}
