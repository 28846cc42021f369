/*
 * Shows a dialog listing the timetable directions of one station, where the user can switch
 * between weekday, Saturday and holiday diagrams and pick one entry. The static show method puts
 * the station name, the base calendar, the current calendar and the first list into the arguments
 * bundle. That bundle then acts as the shared state: "CALENDAR2" holds the most recently requested
 * date and "ARRAY" holds the list currently shown. Changing the radio selection starts an
 * asynchronous DiagramDataLoader request, and onLoadComplete applies its result only if its
 * calendar still matches the last request. Clicking a row hands the matching entry to the host
 * activity and closes the dialog.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

public class NorikaeTimetableDirectionDialogFragment extends JDSDialogFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, DiagramDataLoader.OnLoadCompleteListener, RadioGroup.OnCheckedChangeListener {
    // 変数
    private ListAdapter mListViewAdapter;

    /**
     * Set in onAttach only when the host activity implements the interface; otherwise it stays
     * null and row clicks just dismiss the dialog.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        public void onItemClick(NorikaeTimetableDirectionDialogFragment dialog, DiagramDataTotal data);
    }

    /**
     * baseCalendar ("CALENDAR") is the reference from which the nearest date of each day type is
     * computed. initialCalendar ("CALENDAR2") chooses the first radio button and is the date that
     * initList belongs to.
     */
    public static void show(FragmentActivity activity, String ekiName, Calendar baseCalendar, Calendar initialCalendar, ArrayList<DiagramDataTotal> initList) {
        NorikaeTimetableDirectionDialogFragment fragment = new NorikaeTimetableDirectionDialogFragment();
        Bundle args = new Bundle();
        args.putString("NAME", ekiName);
        args.putSerializable("CALENDAR", baseCalendar);
        args.putSerializable("CALENDAR2", initialCalendar);
        args.putSerializable("ARRAY", initList);
        fragment.setArguments(args);

        FragmentManager fm = activity.getSupportFragmentManager();
        fragment.show(fm, "timetable_direction");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        init();

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.norikae_timetable_direction_dialog);
        // 背景を透過させる
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // アクティビティのタッチ無効化
        dialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) dialog.findViewById(R.id.textview_title);
        if (title == null) {
            LogManager.w("title is null");
            // When the layout has no title view, a null dialog is returned and none of the later
            // setup runs.
            dialog = null;
        } else {
            String ekiName = JDSBundleUtil.getString(getArguments(), "NAME");
            title.setText(JDSTranslateDataManager.getInstance().localizedString(ekiName));

            // The subtitle shows the untranslated station name only when the request language is
            // not Japanese and the build flag enables it.
            dialog.findViewById(R.id.textview_subtitle).setVisibility(View.GONE);
            if(CommonUtil.isRequestLanguageIDJP() == false) {
                if(JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
                    dialog.findViewById(R.id.textview_subtitle).setVisibility(View.VISIBLE);

                    ((TextView)dialog.findViewById(R.id.textview_subtitle)).setText(ekiName);
                }
            }

            ListView listView = (ListView) dialog.findViewById(R.id.listview);
            mListViewAdapter  = new ListAdapter(getActivity());
            ArrayList<DiagramDataTotal> diagramArray = (ArrayList<DiagramDataTotal>)JDSBundleUtil.getSerializable(getArguments(), "ARRAY");
            // The list is filled from the arguments here and then cleared and refilled by
            // setDiagramDataTotals below, so each entry ends up in the adapter once.
            mListViewAdapter.addAll(diagramArray);
            listView.setAdapter(mListViewAdapter);
            listView.setOnItemSelectedListener(this);
            listView.setOnItemClickListener(this);

            RadioGroup radioGroup = (RadioGroup)dialog.findViewById(R.id.radio_group);
            // The listener is registered before check() is called, so the initial selection also
            // goes through onCheckedChanged, which reloads only if the derived date differs from
            // CALENDAR2.
            radioGroup.setOnCheckedChangeListener(this);
            Calendar nowCalendar = (Calendar)JDSBundleUtil.getSerializable(getArguments(), "CALENDAR2");
            CommonUtil.DayType dayType = CommonUtil.getDayType(nowCalendar);
            if(dayType == CommonUtil.DayType.Weekday) {
                radioGroup.check(R.id.radiobutton_weekday);
            } else if(dayType == CommonUtil.DayType.Saturday) {
                radioGroup.check(R.id.radiobutton_saturday);
            } else if(dayType == CommonUtil.DayType.Sunday) {
                radioGroup.check(R.id.radiobutton_holiday);
            } else {
                // Any other day type leaves no radio button checked.
                LogManager.e("dayType:" + dayType);
            }
            // Writes the same list back to "ARRAY" and refreshes the view, keeping the adapter and
            // the arguments in step.
            setDiagramDataTotals(diagramArray);

            //閉じるボタンの初期化
            CloseButtonInit(dialog);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        // Window attributes are changed here, after the dialog exists. The dialog spans the full
        // screen width, wraps its height and sits at the top.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // 幅 …… 端末に依存
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        params.width = metrics.widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;

        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mListener = null;
        if (!(activity instanceof OnItemClickListener)) {
            LogManager.e("activity not implement interface.");
        } else {
            mListener = (OnItemClickListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogManager.d("");

        // The dialog is closed whenever the fragment pauses, so it does not persist through
        // backgrounding.
        dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // If checkedId matches none of the three buttons, the current time is used as the date.
        Calendar nowCalendar = Calendar.getInstance();
        Calendar orignCalendar = (Calendar)JDSBundleUtil.getSerializable(getArguments(), "CALENDAR");
        Calendar destCalendar = (Calendar)JDSBundleUtil.getSerializable(getArguments(), "CALENDAR2");
        if(checkedId == R.id.radiobutton_weekday) {
            nowCalendar = CommonUtil.getNearDayFromDayType(CommonUtil.DayType.Weekday, orignCalendar);
        } else if(checkedId == R.id.radiobutton_saturday) {
            nowCalendar = CommonUtil.getNearDayFromDayType(CommonUtil.DayType.Saturday, orignCalendar);
        } else if(checkedId == R.id.radiobutton_holiday) {
            nowCalendar = CommonUtil.getNearDayFromDayType(CommonUtil.DayType.Sunday, orignCalendar);
        }
        // Skips the load when the nearest date for the chosen day type equals the date already
        // requested, for example when the initial check reproduces the initial calendar.
        if(destCalendar.equals(nowCalendar) == false) {
            loadTimetable(nowCalendar);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // Reads "ARRAY" from the arguments, which setDiagramDataTotals keeps equal to the adapter
        // contents, so position indexes the row that was shown.
        ArrayList<DiagramDataTotal> diagramArray = (ArrayList<DiagramDataTotal>)JDSBundleUtil.getSerializable(getArguments(), "ARRAY");
        DiagramDataTotal data = diagramArray.get(position);

        if (mListener != null) {
            mListener.onItemClick(this, data);
        }
        dismiss();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Records the calendar as "CALENDAR2" before the request starts, so that onLoadComplete can
     * drop stale replies. For example, if the user taps Saturday and then Weekday, a late Saturday
     * reply carries the Saturday date, fails the comparison and is ignored.
     */
    public void loadTimetable(Calendar calendar) {
        getArguments().putSerializable("CALENDAR2", calendar);
        String name = JDSBundleUtil.getString(getArguments(), "NAME");
        DiagramDataLoader task = new DiagramDataLoader();
        task.mFromEkiName = name;
        task.mKeyTime = calendar;
        task.listener = (DiagramDataLoader.OnLoadCompleteListener)this;
        task.loadAsync(getActivity(), DiagramDataLoader.APIType.GetDiagramForStation);
    }

    public void setDiagramDataTotals(ArrayList<DiagramDataTotal> dataTotal) {
        // The list is stored in the arguments first. A null or empty list leaves the adapter empty
        // but still notifies the view.
        getArguments().putSerializable("ARRAY", dataTotal);
        mListViewAdapter.clear();
        if (dataTotal != null && dataTotal.size() > 0) {
            mListViewAdapter.addAll(dataTotal);
        }
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadComplete(ArrayList<DiagramDataTotal> list, String name, Calendar calendar) {
        Calendar requestedCalendar = (Calendar)JDSBundleUtil.getSerializable(getArguments(), "CALENDAR2");
        // Calendar.equals compares both the time value and the calendar settings, so the reply
        // must carry the same date that loadTimetable stored.
        if (requestedCalendar.equals(calendar) == false) {
            return;
        }
        setDiagramDataTotals(list);
    }

    /**
     * Each view lookup is null-checked, so a layout without the close button simply gets no
     * handler.
     */
    private void CloseButtonInit(Dialog dialog) {

        View view = (View) dialog.findViewById(R.id.layout_close);
        if (view != null) {
            ImageButton button = (ImageButton) view.findViewById(R.id.button);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CloseButtonAction();
                    }
                });
            }
        }
    }

    private void CloseButtonAction() {
        dismiss();
    }

    /**
     * The resource id passed to the superclass is 0 because getView inflates its own row layout.
     */
    public class ListAdapter extends ArrayAdapter<DiagramDataTotal> {
        private LayoutInflater inflater;

        public ListAdapter(Context context) {
            super(context, 0);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when the list supplies one, and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.norikae_timetable_direction_list_item, parent, false);
            }

            TextView titleTextView=(TextView)convertView.findViewById(R.id.item_title);

            DiagramDataTotal data = getItem(position);

            String title;
            String title2;
            String title2NoLocalize;
            String title3NoLocalize;
            // The build flag selects between two labels: route plus direction, or the line name
            // merged through localizedLine2 plus rosenAdd. The localized pair goes to the title
            // and the untranslated pair goes to the subtitle.
            if(JDSBuildConfig.isEnableTimetableDirection2()) {
                title = JDSTranslateDataManager.getInstance().localizedString(data.rosenName);
                title2 = JDSTranslateDataManager.getInstance().localizedString(data.directionName);
                title2NoLocalize = data.rosenName;
                title3NoLocalize = data.directionName;
            } else {
                title = JDSTranslateDataManager.getInstance().localizedLine2(data.lineName, data.rosenName);
                title2 = JDSTranslateDataManager.getInstance().localizedString(data.rosenAdd);
                title2NoLocalize = data.lineName;
                title3NoLocalize = data.rosenAdd;
            }
            String text = title + "\n(" + title2 + ")";
            String textNoLocalize = title2NoLocalize + " (" + title3NoLocalize + ")";
            // When lineName has 17 or more characters, the parenthesized part stays on the same
            // line ("A (B)") instead of moving to a new line ("A\n(B)"). This length check uses
            // lineName in both label modes.
            if(data.lineName.length() >= 17) {
                text = title + " (" + title2 + ")";
            }
            titleTextView.setText(text);

            convertView.findViewById(R.id.item_subtitle).setVisibility(View.GONE);
            if(CommonUtil.isRequestLanguageIDJP() == false) {
                if(JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
                    convertView.findViewById(R.id.item_subtitle).setVisibility(View.VISIBLE);

                    ((TextView)convertView.findViewById(R.id.item_subtitle)).setText(textNoLocalize);
                }
            }
            return convertView;
        }
    }

}
