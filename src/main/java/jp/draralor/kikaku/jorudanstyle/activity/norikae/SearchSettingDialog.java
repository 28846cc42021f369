/*
 * Shows a full-screen dialog with four tabs (departing, arriving, first, last). Each tab has a
 * date picker, a date label and Now, Cancel and OK buttons, and only the departing and arriving
 * tabs use time pickers. The static show methods pack the time type, calendar and mode into the
 * fragment arguments, and onCreateView builds the tabs from them and opens the tab for the passed
 * time type. After that the arguments hold the current time type, which onTabChanged rewrites, and
 * the static selectedTimeType drives the copying of date and time edits across tabs. Picker
 * callbacks refresh the current tab's label from getCurrentCalender, which clamps to the allowed
 * range, and OK hands the dialog to the host's OnItemClickListener before dismissing.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;

/**
 * Acts as its own listener for tab changes, button clicks and picker changes, so each callback
 * first works out the current tab from the time type stored in the arguments bundle.
 */
public class SearchSettingDialog
	extends JDSDialogFragment
	implements TabHost.OnTabChangeListener, View.OnClickListener, android.widget.DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener
{

	/**
	 * Inflated dialog layout; every view lookup goes through it, so the lookup helpers only work
	 * after onCreateView has inflated it.
	 */
	private View mView;
	/**
	 * Tab tags; the order in which onCreateView adds them (departing, arriving, first, last) fixes
	 * the tab widget child indexes used in its setup loop.
	 */
	private static final String TAB_TAG_DEPARTING = "DEPARTING";
	private static final String TAB_TAG_ARRIVING = "ARRIVING";
	private static final String TAB_TAG_FIRST = "FIRST";
	private static final String TAB_TAG_LAST = "LAST";
	/**
	 * Host activity, set in onAttach only if it implements OnItemClickListener and cleared in
	 * onDetach; OK notifies it only when it is non-null.
	 */
	private OnItemClickListener mListener;
	private TabHost mTabHost;
	/**
	 * How the user last set the time: None after view creation, Now after the Now button, Select
	 * after a picker change; the listener reads it through LastUserAction.
	 */
	private JDSNorikaeSearchSettingUserActionType mLastUserAction;
	/**
	 * Allowed range from CommonUtil, used both for the date pickers' bounds and to clamp the
	 * result of getCurrentCalender.
	 */
	private Calendar mDateMin;
	private Calendar mDateMax;
        
	/**
	 * Static, so its value is shared by all dialog instances and lasts beyond one dialog. Only
	 * convertTabTagToTimeType writes it, when a dialog's view is created and on each tab change.
	 */
	public static String selectedTimeType = "DEPARTING";

	/**
	 * Opens the dialog in Default mode.
	 */
	public static void show(FragmentActivity activity, TimeType timeType, Calendar cal)
	{
            show(activity, timeType, cal, JDSNorikaeSearchSettingMode.Default);
	}
        
	/**
	 * TIME_TYPE and CALENDAR are read back by BundleTimeType and BundleCalendar; the dialog is
	 * shown under the tag search_setting.
	 */
	public static void show(FragmentActivity activity, TimeType timeType, Calendar cal, JDSNorikaeSearchSettingMode type)
	{
		SearchSettingDialog dialog = new SearchSettingDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("TIME_TYPE", timeType);
		bundle.putSerializable("CALENDAR", cal);
                bundle.putSerializable("TYPE", type);
		dialog.setArguments(bundle);
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		dialog.show(fragmentManager, "search_setting");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		init();
		// Called only for its side effect: it sets the static selectedTimeType to the requested
		// time type before any picker callback can read it.
		convertTabTagToTimeType(convertTimeTypeToTabTag(BundleTimeType()));
		mView = inflater.inflate(R.layout.dialog_search_setting, null);
		
	    TabHost tabs = (TabHost) mView.findViewById(R.id.tabHost);
	    mTabHost=tabs;
	    tabs.setup();
	    
	    // Fetched before the tab loop because each date picker's bounds are derived from these two
	    // values.
	    mDateMin = CommonUtil.getEnableRangeCalendarMin(JDSApplicationManager.getInstance().getApplicationContext());
	    mDateMax = CommonUtil.getEnableRangeCalendarMax(JDSApplicationManager.getInstance().getApplicationContext());

	    TabHost.TabSpec tabSpec;
	    tabSpec = tabs.newTabSpec(TAB_TAG_DEPARTING);
	    tabSpec.setContent(R.id.tab_departing);
	    tabSpec.setIndicator(CommonUtil.getTimeTypeString(JDSApplicationManager.getInstance().getApplicationContext(), TimeType.DEPARTING),getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo));
	    tabs.addTab(tabSpec);
	    tabSpec = tabs.newTabSpec(TAB_TAG_ARRIVING);
	    tabSpec.setContent(R.id.tab_arriving);
	    tabSpec.setIndicator(CommonUtil.getTimeTypeString(JDSApplicationManager.getInstance().getApplicationContext(), TimeType.ARRIVING),getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo));
	    tabs.addTab(tabSpec);
	    tabSpec = tabs.newTabSpec(TAB_TAG_FIRST);
	    tabSpec.setContent(R.id.tab_first);
	    tabSpec.setIndicator(CommonUtil.getTimeTypeString(JDSApplicationManager.getInstance().getApplicationContext(), TimeType.FIRST),getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo));
	    tabs.addTab(tabSpec);
	    tabSpec = tabs.newTabSpec(TAB_TAG_LAST);
	    tabSpec.setContent(R.id.tab_last);
	    tabSpec.setIndicator(CommonUtil.getTimeTypeString(JDSApplicationManager.getInstance().getApplicationContext(), TimeType.LAST),getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo));
	    tabs.addTab(tabSpec);

	    // Attached only after all tabs are added, so adding the tabs does not call onTabChanged.
	    tabs.setOnTabChangedListener(this);


	    // Tab title size: 18 for Japanese, 14 for other languages, 10 for Thai.
	    int acquisitionFontSize = 18;
	    if( ! ( CommonUtil.getRequestLanguageId().equals( CommonUtil.LANGID_JP ) ) )
	    {
	    	acquisitionFontSize = 14;
	    	if( CommonUtil.getRequestLanguageId().equals( CommonUtil.LANGID_TH ) )
	    	{
	    		acquisitionFontSize = 10;
	    	}
	    }
	    
	    // All five arrays are in tab order, so index i names the same tab in each of them; the
	    // time picker entries for FIRST and LAST are null.
	    DatePicker[] datePickers = { getDatePicker(TimeType.DEPARTING), getDatePicker(TimeType.ARRIVING), getDatePicker(TimeType.FIRST), getDatePicker(TimeType.LAST) };
	    TimePicker[] timePickers = { getTimePicker(TimeType.DEPARTING), getTimePicker(TimeType.ARRIVING), getTimePicker(TimeType.FIRST), getTimePicker(TimeType.LAST) };
	    int[] btn_nows = { 	R.id.buttonnow_departing,
				R.id.buttonnow_arriving,
				R.id.buttonnow_first,
				R.id.buttonnow_last };
	    int[] btn_cancels = { 	R.id.buttoncancel_departing,
					R.id.buttoncancel_arriving,
					R.id.buttoncancel_first,
					R.id.buttoncancel_last };
	    int[] btn_oks = {	R.id.buttonok_departing,
				R.id.buttonok_arriving,
				R.id.buttonok_first,
				R.id.buttonok_last };
	    TextView[] textviewdates = { getTextViewDate(TimeType.DEPARTING), getTextViewDate(TimeType.ARRIVING), getTextViewDate(TimeType.FIRST), getTextViewDate(TimeType.LAST) };

	    for(int i = 0; i < 4; i ++)
	    {
		// Child i of the tab widget is the tab added i-th, which matches the array order.
		TextView textView = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		textView.setTextSize( acquisitionFontSize );

		if ( datePickers[i] != null )
		{
		    // Each date picker starts at the passed calendar, with this dialog as its change
		    // listener.
		    CommonUtil.initDatePicker(datePickers[i], BundleCalendar(), this);
		    CommonUtil.setDatePickerVisibility(datePickers[i] ,1, View.GONE);
		    // The picker bounds are widened by 1000 ms on each side: with a minimum of
		    // 00:00:00.000, the picker's minimum becomes 23:59:59.000 on the day before.
		    // getCurrentCalender still clamps to the exact mDateMin and mDateMax.
		    long addTime = 1000;
		    long dateMin = mDateMin.getTimeInMillis() - addTime;
		    long dateMax = mDateMax.getTimeInMillis() + addTime;
		    datePickers[i].setMinDate(dateMin);
		    datePickers[i].setMaxDate(dateMax);
		}
		if ( timePickers[i] != null )
		{
		    // Only the departing and arriving tabs reach this branch; their time pickers start at
		    // the passed calendar and use 24-hour mode.
		    CommonUtil.setCalenderToTimePicker(BundleCalendar(),timePickers[i]);
		    timePickers[i].setOnTimeChangedListener(this);
		    timePickers[i].setIs24HourView(true);
		}
		    Button button_now, button_ok, button_cancel;
		    // All twelve buttons go to onClick, which tells OK, Cancel and Now apart by comparing
		    // the clicked view against lookups in mView.
		    button_now = (Button)mView.findViewById(btn_nows[i]);
		    button_now.setOnClickListener(this);
		    button_cancel = (Button)mView.findViewById(btn_cancels[i]);
		    button_cancel.setOnClickListener(this);
		    button_ok = (Button)mView.findViewById(btn_oks[i]);
		    button_ok.setOnClickListener(this);

		TextView textView_Date;
		    textView_Date = textviewdates[i];
		    // Each label starts from the passed calendar, formatted for the time type in the
		    // arguments.
		    setCalenderToTextView(BundleCalendar(), textView_Date);

		    if( CommonUtil.getRequestLanguageId().equals( CommonUtil.LANGID_TH ) )
		    {
		    	textView_Date.setTextSize( TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.textsize_medium));
		    }
		
	    }
	    // Removes the title bar and makes the dialog window fill the screen.
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	    // Opens the tab for the passed time type; if that is not the first tab, TabHost reports
	    // the change and onTabChanged runs, since the listener is already attached.
	    tabs.setCurrentTabByTag(convertTimeTypeToTabTag(BundleTimeType()));
	    // Set last, so the dialog starts in None whatever callbacks ran during setup.
	    mLastUserAction = JDSNorikaeSearchSettingUserActionType.None;
	    return mView;
	}

	/**
	 * A host that does not implement the interface is only logged; OK then dismisses without
	 * notifying anyone.
	 */
	public void onAttach(Activity activity)
	{
	    	super.onAttach(activity);
	    	mListener = null;
	    	if ((activity instanceof OnItemClickListener))
		{
		    	mListener = (OnItemClickListener)activity;
	    	} else {
		    	LogManager.e("activity not implement interface.");
	    	}
    	}

	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	/**
	 * Dismisses on each pause, so the dialog closes whenever its activity is paused.
	 */
	public void onPause()
	{
		super.onPause();
		LogManager.d("");
		dismiss();
	}

	/**
	 * Maps a time type to its tab tag; a value outside the four cases leaves the result empty, and
	 * that matches no tab.
	 */
	private static String convertTimeTypeToTabTag(TimeType timeType)
	{
		String ret;

		ret = "";
		switch(timeType)
		{
			case DEPARTING:
	    		ret= TAB_TAG_DEPARTING;
	    		break;
			case ARRIVING:
	    		ret= TAB_TAG_ARRIVING;
	    		break;
			case FIRST:
	    		ret= TAB_TAG_FIRST;
	    		break;
			case LAST:
	    		ret= TAB_TAG_LAST;
	    		break;
		}
		return ret;
	}

	/**
	 * Reverse of convertTimeTypeToTabTag that also records the match in selectedTimeType; an
	 * unknown tag yields DEPARTING and leaves selectedTimeType unchanged.
	 */
	private static TimeType convertTabTagToTimeType(String tabTag)
	{
		TimeType ret;

		ret = TimeType.DEPARTING;
		 
		if(tabTag.equals(convertTimeTypeToTabTag(TimeType.DEPARTING)))
		{
			ret=TimeType.DEPARTING;
			selectedTimeType = "DEPARTING";
		}
		else if(tabTag.equals(convertTimeTypeToTabTag(TimeType.ARRIVING)))
		{
			ret=TimeType.ARRIVING;
			selectedTimeType = "ARRIVING";
		}
		else if(tabTag.equals(convertTimeTypeToTabTag(TimeType.FIRST)))
		{
			ret=TimeType.FIRST;
			selectedTimeType = "FIRST";
		}
		else if(tabTag.equals(convertTimeTypeToTabTag(TimeType.LAST)))
		{
			ret=TimeType.LAST;
			selectedTimeType = "LAST";
		}
		return ret;
	}

	/**
	 * Looks up one tab's date picker in mView.
	 */
	private DatePicker getDatePicker(TimeType timeType)
	{
		DatePicker ret = null;
		switch(timeType)
		{
		    case DEPARTING:
			ret=(DatePicker)mView.findViewById(R.id.datepicker_derating);
			break;
		    case ARRIVING:
			ret = (DatePicker)mView.findViewById(R.id.datepicker_arriving);
			break;
		    case FIRST:
			ret = (DatePicker)mView.findViewById(R.id.datepicker_first);
			break;
		    case LAST:
			ret = (DatePicker)mView.findViewById(R.id.datepicker_last);
			break;
		}
		return ret;
	}

	/**
	 * Only DEPARTING and ARRIVING have a time picker; FIRST and LAST return null, so callers must
	 * check before use.
	 */
	private TimePicker getTimePicker(TimeType timeType)
	{
	    TimePicker ret = null;
	    switch(timeType)
	    {
		case DEPARTING:
		    ret=(TimePicker)mView.findViewById(R.id.timepicker_derating);
		    break;
		case ARRIVING:
		    ret = (TimePicker)mView.findViewById(R.id.timepicker_arriving);
		    break;
		case FIRST:
		    break;
		case LAST:
		    break;
	    }
	    return ret;
	}

	private TextView getTextViewDate(TimeType timeType)
	{
	    TextView ret = null;
	    switch(timeType)
	    {
		    case DEPARTING:
			ret=(TextView)mView.findViewById(R.id.textviewdate_departing);
			break;
		    case ARRIVING:
			ret = (TextView)mView.findViewById(R.id.textviewdate_arriving);
			break;
		    case FIRST:
			ret = (TextView)mView.findViewById(R.id.textviewdate_first);
			break;
		    case LAST:
			ret = (TextView)mView.findViewById(R.id.textviewdate_last);
			break;
	    }
	    return ret;
	}

	/**
	 * Writes the formatted calendar into the label and skips a null view; the format uses the time
	 * type currently in the arguments, so onTabChanged updates that first.
	 */
	private void setCalenderToTextView(Calendar cal, TextView textView)
	{
		if(textView !=null)
		{
			textView.setText((SpannableStringBuilder) CommonUtil.getCalenderToString(JDSApplicationManager.getInstance().getApplicationContext(), cal, BundleTimeType(), false, true));
		}
	}

	/**
	 * Builds the chosen moment from the current tab's pickers: year, month and day come from the
	 * date picker, hour and minute from the time picker, and seconds and milliseconds are zeroed.
	 * The result is clamped to the range from mDateMin to mDateMax; for example, a picked time one
	 * minute before mDateMin returns mDateMin.
	 */
	public Calendar getCurrentCalender()
	{
	    DatePicker datePicker = getDatePicker(BundleTimeType());
	    TimePicker timePicker = getTimePicker(BundleTimeType());
	    Calendar d_cal = CommonUtil.convertDatePickerToCalendar(datePicker);
	    Calendar t_cal = CommonUtil.convertTimePickerToCalendar(timePicker);
	    Calendar ret = Calendar.getInstance();
	    ret.set(Calendar.YEAR, d_cal.get(Calendar.YEAR));
	    ret.set(Calendar.MONTH, d_cal.get(Calendar.MONTH));
	    ret.set(Calendar.DAY_OF_MONTH, d_cal.get(Calendar.DAY_OF_MONTH));
	    ret.set(Calendar.HOUR_OF_DAY, t_cal.get(Calendar.HOUR_OF_DAY));
	    ret.set(Calendar.MINUTE, t_cal.get(Calendar.MINUTE));
	    ret.set(Calendar.SECOND, 0);
	    ret.set(Calendar.MILLISECOND, 0);
	    // Returns clones so callers cannot change the stored bounds.
	    if (ret.compareTo(mDateMin) < 0) {
		ret = (Calendar) mDateMin.clone();
	    }
	    if (ret.compareTo(mDateMax) > 0) {
		ret = (Calendar) mDateMax.clone();
	    }
	    return ret;
	}
	
	/**
	 * The arguments bundle doubles as mutable state: the current time type is stored under
	 * TIME_TYPE and rewritten on each tab change.
	 */
	private void BundleTimeTypeSet(TimeType timeType)
	{
		getArguments().putSerializable("TIME_TYPE", timeType);
	}

	public TimeType BundleTimeType()
	{
		return (TimeType)JDSBundleUtil.getSerializable(getArguments(), "TIME_TYPE");
	}


	private void BundleCalendarSet(Calendar cal)
	{
		getArguments().putSerializable("CALENDAR", cal);
	}

	/**
	 * Returns the calendar passed to show; picker edits do not update it and are read through
	 * getCurrentCalender instead.
	 */
	public Calendar BundleCalendar()
	{
		return (Calendar) JDSBundleUtil.getSerializable(getArguments(), "CALENDAR");
	}

	/**
	 * Implemented by the host activity; called on OK with this dialog, before dismissal, so the
	 * host can read getCurrentCalender, BundleTimeType and LastUserAction.
	 */
	public interface OnItemClickListener
	{
		void onItemClick(SearchSettingDialog jsdsearchsetting);
	}

	public void onClick(View view)
	{
	    // OK notifies the listener first and then dismisses, so the listener can still read the
	    // pickers.
	    if (view==mView.findViewById(R.id.buttonok_departing) || view==mView.findViewById(R.id.buttonok_arriving) ||
		view==mView.findViewById(R.id.buttonok_first) || view==mView.findViewById(R.id.buttonok_last))
	     {
		if (mListener != null) {
		    mListener.onItemClick(this);
		}
		dismiss();
	    }
	    // Cancel closes without notifying the listener.
	    if(view==mView.findViewById(R.id.buttoncancel_departing) || view==mView.findViewById(R.id.buttoncancel_arriving) ||
		view==mView.findViewById(R.id.buttoncancel_first) || view==mView.findViewById(R.id.buttoncancel_last))
	     {
		 dismiss();
	     }
	    if((view==mView.findViewById(R.id.buttonnow_departing) || view==mView.findViewById(R.id.buttonnow_arriving)||
		   view==mView.findViewById(R.id.buttonnow_first) || view==mView.findViewById(R.id.buttonnow_last)))
	     {
		 // Now sets the current tab's pickers to the present time and skips a picker that the tab
		 // lacks.
		 Calendar cal = Calendar.getInstance();
		 DatePicker datePicker = getDatePicker(BundleTimeType());
		 TimePicker timePicker = getTimePicker(BundleTimeType());
		 if (datePicker != null)
		 {
		     CommonUtil.setCalenderToDatePicker(cal, datePicker);
		 }
		 if (timePicker != null)
		 {
		     CommonUtil.setCalenderToTimePicker(cal, timePicker);
		 }
		 // Written after the picker updates, so it replaces any Select that their change callbacks
		 // may have set.
		 mLastUserAction = JDSNorikaeSearchSettingUserActionType.Now;
	     }
	}

	/**
	 * Uses the host's current tag rather than tabId, and converting the tag also updates
	 * selectedTimeType. The label is then refreshed from the new tab's own pickers.
	 */
	public void onTabChanged(String tabId)
	{
		BundleTimeTypeSet(convertTabTagToTimeType(mTabHost.getCurrentTabTag()));
		Calendar cal = getCurrentCalender();
		TextView textView = getTextViewDate(BundleTimeType());
		setCalenderToTextView(cal, textView);
	}

	/**
	 * Refreshes the current tab's label and records a Select action.
	 */
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth)
	{
		Calendar cal = getCurrentCalender();
		TextView textView = getTextViewDate(BundleTimeType());
		setCalenderToTextView(cal, textView);
		mLastUserAction = JDSNorikaeSearchSettingUserActionType.Select;
		
		// Keep the date pickers of the other tabs in sync with the current one
		DatePicker temp = getDatePicker(BundleTimeType());
		// selectedTimeType is only ever assigned string literals, so these identity checks compare
		// against the same literal objects. Each branch copies the current tab's date into the
		// other three date pickers and passes this dialog again as their listener.
		if(selectedTimeType == "DEPARTING")
		{
			DatePicker datePicker;
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_arriving);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_first);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_last);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
		}
		else if(selectedTimeType == "ARRIVING")
		{
			DatePicker datePicker;
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_derating);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_first);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_last);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
		}
		else if(selectedTimeType == "FIRST")
		{
			DatePicker datePicker;
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_derating);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_arriving);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_last);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
		}
		else if(selectedTimeType == "LAST")
		{
			DatePicker datePicker;
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_derating);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_first);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
			datePicker = (DatePicker)mView.findViewById(R.id.datepicker_arriving);
			datePicker.init(temp.getYear(), temp.getMonth(), temp.getDayOfMonth(), this);
		}

	}

	/**
	 * Works like onDateChanged but for the time; only departing and arriving have time pickers, so
	 * the time is copied between those two only.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		Calendar cal = getCurrentCalender();
		TextView textView = getTextViewDate(BundleTimeType());
		setCalenderToTextView(cal, textView);
		mLastUserAction = JDSNorikaeSearchSettingUserActionType.Select;
		
		TimePicker temp = getTimePicker(BundleTimeType());
		if(selectedTimeType == "DEPARTING")
		{
			TimePicker timePicker;
			timePicker = (TimePicker)mView.findViewById(R.id.timepicker_arriving);
			timePicker.setCurrentHour(temp.getCurrentHour());
			timePicker.setCurrentMinute(temp.getCurrentMinute());
		}
		else if(selectedTimeType == "ARRIVING")
		{
			TimePicker timePicker;
			timePicker = (TimePicker)mView.findViewById(R.id.timepicker_derating);
			timePicker.setCurrentHour(temp.getCurrentHour());
			timePicker.setCurrentMinute(temp.getCurrentMinute());
		}
	}

	/**
	 * Mode stored under TYPE by show; Default is the mode used by the three-argument overload.
	 */
	public static enum JDSNorikaeSearchSettingMode
	{
		Default, A
	}
	
	public static enum JDSNorikaeSearchSettingUserActionType
	{
		None, Now, Select
	}
	
	/**
	 * Lets the listener learn how the time was last set.
	 */
	public JDSNorikaeSearchSettingUserActionType LastUserAction()
	{
		return mLastUserAction;
	}
	

}
