// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, written from
// the project's calls (the status codes of a connection to Google Play services).
package com.google.android.gms.common;

/**
 * Codes for the state of Google Play services. The stand-in's services are always present and a
 * connection never fails, so only SUCCESS is ever reported and no ConnectionResult is made; the
 * other codes are the ones GooglePlayServicesUtil tells apart.
 */
public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SERVICE_INVALID = 9;

	private ConnectionResult() {
	}
}
