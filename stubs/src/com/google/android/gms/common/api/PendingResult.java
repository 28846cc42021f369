// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult, written from
// the project's calls.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The answer of a Google API call. The stand-in's calls finish at once, so the result is known
 * when this is made; a callback still gets it on the main looper, after the caller has returned,
 * as with the real client.
 */
public class PendingResult<R extends Result> {
	private final R mResult;

	/** Made by the stand-in's API calls with their finished result. */
	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(mResult);
			}
		});
	}
}
