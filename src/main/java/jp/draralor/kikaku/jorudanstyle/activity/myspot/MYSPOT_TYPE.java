package jp.draralor.kikaku.jorudanstyle.activity.myspot;

/**
 * Kinds of My Spot data. Compared by identity only; no code depends on the order.
 */
public enum MYSPOT_TYPE {
	MYSPOT_TYPE_LANDMARK,
	MYSPOT_TYPE_SHOP,
	MYSPOT_TYPE_PLACE,
}
