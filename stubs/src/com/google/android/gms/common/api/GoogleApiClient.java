// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient, written
// from the project's calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

/**
 * Client for the Google APIs. There is no Play services process to bind to, so connect() always
 * succeeds: the client counts as connecting until the main looper runs, then it is connected and
 * onConnected is called on each registered callback, as the real client reports it.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context mContext;
		private final ArrayList<Api> mApis = new ArrayList<Api>();
		private final ArrayList<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
		private final ArrayList<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api api) {
			mApis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context mContext;
	private final ArrayList<Api> mApis;
	private final ArrayList<ConnectionCallbacks> mCallbacks;
	/** Kept as the real client keeps them; a connection here never fails. */
	private final ArrayList<OnConnectionFailedListener> mFailedListeners;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mConnecting;
	private volatile boolean mConnected;

	private final Runnable mConnectedRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mConnecting) {
				return;
			}
			mConnecting = false;
			mConnected = true;
			for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks)) {
				callbacks.onConnected(null);
			}
		}
	};

	private GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mApis = new ArrayList<Api>(builder.mApis);
		mCallbacks = new ArrayList<ConnectionCallbacks>(builder.mCallbacks);
		mFailedListeners = new ArrayList<OnConnectionFailedListener>(builder.mFailedListeners);
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Starts connecting; onConnected follows on the main looper. Does nothing while connecting or
	 * connected.
	 */
	public void connect() {
		if (mConnecting || mConnected) {
			return;
		}
		mConnecting = true;
		mHandler.post(mConnectedRunnable);
	}

	/**
	 * Drops the connection (and a connection still under way). Location updates asked for through
	 * this client stop coming.
	 */
	public void disconnect() {
		mHandler.removeCallbacks(mConnectedRunnable);
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}
}
