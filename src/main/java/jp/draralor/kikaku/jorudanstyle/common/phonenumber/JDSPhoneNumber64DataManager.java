/*
 * Process-wide cache of the list built by JDSPhoneNumber64DataLoader. load returns the stored list
 * when it has entries; otherwise it fetches with the loader and stores whatever comes back. An
 * empty download result is therefore fetched again on the next call. The lock covers only reading
 * and replacing the list reference.
 */
package jp.draralor.kikaku.jorudanstyle.common.phonenumber;

import android.content.Context;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;

public class JDSPhoneNumber64DataManager
{
	// --------------------------------------------------------------------------------
	// singleton
	// --------------------------------------------------------------------------------

	private static final JDSPhoneNumber64DataManager ourInstance = new JDSPhoneNumber64DataManager();
	public static JDSPhoneNumber64DataManager getInstance() { return ourInstance; }
	private JDSPhoneNumber64DataManager() { }

	// --------------------------------------------------------------------------------
	// private member
	// --------------------------------------------------------------------------------

	private Object mLockForArray = new Object();
	/**
	 * Starts empty, so the first load given a context always fetches.
	 */
	private ArrayList<String> mArray = new ArrayList<String>();

	// --------------------------------------------------------------------------------
	// private accessor
	// --------------------------------------------------------------------------------

	private ArrayList<String> Data()
	{
		ArrayList<String> res;
		synchronized (mLockForArray)
		{
			res = mArray;
		}
		return res;
	}

	private void DataSet(ArrayList<String> array)
	{
		synchronized (mLockForArray)
		{
			mArray = array;
		}
	}

	// --------------------------------------------------------------------------------
	// public func
	// --------------------------------------------------------------------------------

	public ArrayList<String> load(Context context)
	{
		// The stored instance itself is returned, so every caller shares the same list object.
		ArrayList<String> res = Data();

		boolean fEmpty = CommonUtil.isListEmpty(res);
		if(fEmpty)
		{
			// With a null context and nothing cached, the cached empty list is returned without
			// fetching.
			if(context != null)
			{
				JDSPhoneNumber64DataLoader loader = new JDSPhoneNumber64DataLoader();
				res = loader.load(context);

				// 記憶
				DataSet(res);
			}
		}

		return res;
	}
}
