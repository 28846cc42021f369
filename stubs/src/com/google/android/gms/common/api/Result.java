// Stand-in for Google Play services' com.google.android.gms.common.api.Result, written from the
// project's calls.
package com.google.android.gms.common.api;

/**
 * The answer of a Google API call.
 */
public interface Result {
	Status getStatus();
}
