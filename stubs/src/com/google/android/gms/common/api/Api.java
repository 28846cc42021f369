// Stand-in for Google Play services' com.google.android.gms.common.api.Api, written from the
// project's calls (LocationServices.API handed to GoogleApiClient.Builder.addApi).
package com.google.android.gms.common.api;

/**
 * Names one API a GoogleApiClient is built for.
 */
public final class Api {
	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
