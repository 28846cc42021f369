/*
 * Builds a stamp-campaign subscription form on a preference screen, checks the stored answers and
 * sends them in the background. onCreate loads one of two XML layouts by build target.
 * onActivityCreated either fills the form at once, for a fixed questionnaire, or first loads the
 * group's questionnaire items off the main thread into mVariableEnquetes and only then calls
 * initPreference. The OK button runs subscribe, which reads every value from the default
 * SharedPreferences, writes them into the group's JDSStampSettingData and sends it. On success the
 * saved data and the questionnaire answers are removed and the host activity finishes. The host
 * must be JDSStampSubscribePreferenceActivity, because the group ID is read from it through a
 * cast.
 */
package jp.draralor.kikaku.jorudanstyle.activity.stamp.subscribe;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampAPIData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampBirthDialogPreference;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.JDSStampUtil;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingData;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampSettingDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.stamp.data.JDSStampVariableEnqueteData;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.preference.JDSPreferenceButton;

public class JDSStampSubscribeFragment extends PreferenceFragment {

    /**
     * Questionnaire items added as extra preferences. Their order sets the order of answers in
     * data.mEnquetes, and their IDs are the keys cleared after a successful send.
     */
    private ArrayList<JDSStampVariableEnqueteData> mVariableEnquetes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts empty so that later code loops over an empty list, not null, when no load runs.
        // On the Fixed path it stays empty, so the Yamaman form drops its questionnaire category.
        mVariableEnquetes = new ArrayList<JDSStampVariableEnqueteData>();

        // The Yamaman routines look up the birth, FP and enquete_category preferences, so that
        // layout has to provide them. The general routine expects zipcode, age and the two fixed
        // enquete lists instead.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            addPreferencesFromResource(R.xml.preference_stamp_subscribe_yam);
        } else {
            addPreferencesFromResource(R.xml.preference_stamp_subscribe);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With a fixed questionnaire the questions come from the layout. Otherwise initPreference
        // waits for loadGroupDataFinishOnMainThread, so the OK button has no handler until the
        // load returns.
        if (JDSStampUtil.enqueteType() == JDSStampUtil.EnqueteType.Fixed) {
            initPreference();
        } else {
            JDSStampSubscribePreferenceActivity activity = (JDSStampSubscribePreferenceActivity) getActivity();
            loadGroupDataOnBackground(activity.getGroupID());
        }
    }

    /**
     * Has to run after mVariableEnquetes is set, because the Yamaman path builds its questionnaire
     * preferences from that list.
     */
    private void initPreference() {

        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            initPreferenceYamaman();
        } else {
            initPreferenceGeneral();
        }

        // The click handler ignores subscribe's boolean result, because failures are already
        // reported to the user by toasts.
        JDSPreferenceButton button = (JDSPreferenceButton) findPreference("button_ok");
        button.setText(getActivity().getString(R.string.subscribe));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe();
            }
        });
    }

    private void initPreferenceGeneral() {

        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_name);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_gender, true);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_area, true);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_zipcode);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_home);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_tel);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_age);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_enquete1, false);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_enquete2, false);
    }

    private void initPreferenceYamaman() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_name);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_gender, true);
        CommonUtil.ListPreferenceInit(this, R.string.pref_key_stamp_area, true);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_zipcode);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_home);
        CommonUtil.EditTextPreferenceInit(this, R.string.pref_key_stamp_tel);

        {
            // Birth is stored in the registration format and converted to display form for the
            // summary. If the converted text is empty, the summary from the layout is left as it
            // is.
            JDSStampBirthDialogPreference birthPref = (JDSStampBirthDialogPreference) findPreference(getString(R.string.pref_key_stamp_birth));
            String birth = sharedPref.getString(getString(R.string.pref_key_stamp_birth), "");
            birth = JDSStampUtil.registBirthString2ShowBirthString(birth);
            if (!StringUtil.isEmpty(birth)) {
                birthPref.setSummary(birth);
            }
        }
        {
            Preference fpPref = findPreference(getString(R.string.pref_key_stamp_fp_view));
            String fp = sharedPref.getString(getString(R.string.pref_key_stamp_fp), "");
            // The "unset" summary is set first and then replaced when a value is stored, so a
            // stored "3" shows as "FP3".
            fpPref.setSummary(getString(R.string.unset));
            if (!StringUtil.isEmpty(fp)) {
                fpPref.setSummary("FP" + fp);
            }
        }

        initEnqueteVariable();
    }

    /**
     * Builds one preference per loaded item inside enquete_category, as a list or a free-text
     * field.
     */
    private void initEnqueteVariable() {

        PreferenceScreen prefScreen = this.getPreferenceScreen();
        PreferenceCategory prefCategory = (PreferenceCategory) findPreference("enquete_category");

        // With no items the whole category is removed, so no empty heading is shown.
        if (CommonUtil.isListEmpty(mVariableEnquetes)) {
            prefScreen.removePreference(prefCategory);
            LogManager.d("CommonUtil.isListEmpty(mVariableEnquetes)");
        } else {
            for (int i = 0; i < mVariableEnquetes.size(); i++) {
                JDSStampVariableEnqueteData enq = mVariableEnquetes.get(i);

                Preference pref = null;

                // Items whose type is neither List nor Text leave pref null and are skipped.
                if (enq.mType == JDSStampVariableEnqueteData.Type.List) {

                    ListPreference enqPref = new ListPreference(getActivity());
                    enqPref.setTitle(enq.mTitle);
                    enqPref.setDialogTitle(enq.mTitle);
                    enqPref.setSummary("");
                    // Using the item ID as the key saves the answer under that ID in the default
                    // SharedPreferences. subscribe reads it back by the same key, and the success
                    // path removes it.
                    enqPref.setKey(enq.mID);
                    enqPref.setDefaultValue("");
                    // Entries are the labels shown and entry values are what is stored and sent.
                    // They pair by index, so mSelect and mSelectForSend have to line up.
                    enqPref.setEntries(enq.mSelect.toArray(new String[0]));
                    enqPref.setEntryValues(enq.mSelectForSend.toArray(new String[0]));

                    pref = enqPref;
                }

                if (enq.mType == JDSStampVariableEnqueteData.Type.Text) {

                    EditTextPreference enqPref = new EditTextPreference(getActivity());
                    enqPref.setTitle(enq.mTitle);
                    enqPref.setDialogTitle(enq.mTitle);
                    enqPref.setSummary("");
                    enqPref.setKey(enq.mID);

                    // Caps the typed length at the item's limit. For example, an mLimit of 20
                    // stops input after 20 characters.
                    final InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(enq.mLimit);
                    enqPref.getEditText().setFilters(fArray);

                    pref = enqPref;
                }

                if (pref != null) {
                    LogManager.d("add:" + pref.getTitle());
                    prefCategory.addPreference(pref);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order. The first failure shows its own toast and returns false without
     * sending anything. A true result only means the send was started, not that it succeeded.
     */
    private boolean subscribe() {

        if (!validateName()) {
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.input_name_error), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!validateHome()) {
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.input_home_error), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!validateTel()) {
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.input_tel_error), Toast.LENGTH_LONG).show();
            return false;
        }

        // Yamaman builds require a birth date in place of the zip code and age.
        if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Yamaman) {
            if (!validateBirth()) {
                Toast.makeText(getActivity(),
                        getActivity().getString(R.string.input_birth_error), Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            if (!validateZipcode()) {
                Toast.makeText(getActivity(),
                        getActivity().getString(R.string.input_zipcode_error), Toast.LENGTH_LONG).show();
                return false;
            }
            if (!validateAge()) {
                Toast.makeText(getActivity(),
                        getActivity().getString(R.string.input_age_error), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        JDSStampSubscribePreferenceActivity activity = (JDSStampSubscribePreferenceActivity) getActivity();
        // All fields below are assigned on the object returned by the manager for this group.
        JDSStampSettingData data = JDSStampSettingDataManager.getInstance().get(activity.getGroupID());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String gender = sharedPref.getString(getString(R.string.pref_key_stamp_gender), "");
        // Empty gender, area and place become "0", so parseInt never receives an empty string.
        if (StringUtil.isEmpty(gender)) {
            gender = "0";
        }
        String area = sharedPref.getString(getString(R.string.pref_key_stamp_area), "");
        if (StringUtil.isEmpty(area)) {
            area = "0";
        }
        String place = sharedPref.getString(getString(R.string.pref_key_stamp_place), "");
        if (StringUtil.isEmpty(place)) {
            place = "0";
        }
        String note = sharedPref.getString(getString(R.string.pref_key_stamp_foreign), "");
        String enquete1 = sharedPref.getString(getString(R.string.pref_key_stamp_enquete1), "");
        String enquete2 = sharedPref.getString(getString(R.string.pref_key_stamp_enquete2), "");
        String fp = sharedPref.getString(getString(R.string.pref_key_stamp_fp), "");
        String birth = sharedPref.getString(getString(R.string.pref_key_stamp_birth), "");

        data.mRegistGender = Integer.parseInt(gender);
        data.mRegistArea = Integer.parseInt(area);
        data.mRegistPlace = Integer.parseInt(place);
        data.mRegistForeign = note;
        data.mRegistFP = fp;

        data.mRegistName = sharedPref.getString(getString(R.string.pref_key_stamp_name), "");
        data.mZipCode = sharedPref.getString(getString(R.string.pref_key_stamp_zipcode), "");
        data.mHome = sharedPref.getString(getString(R.string.pref_key_stamp_home), "");
        data.mTel = sharedPref.getString(getString(R.string.pref_key_stamp_tel), "");

        data.mAge = sharedPref.getString(getString(R.string.pref_key_stamp_age), "");
        data.mBirth = birth;

        // In fixed mode, enquete1 and enquete2 are parsed only when they are non-empty. Otherwise
        // data keeps its earlier values, and enquete3 is stored as raw text.
        if (JDSStampUtil.enqueteType() == JDSStampUtil.EnqueteType.Fixed) {
            if (!StringUtil.isEmpty(enquete1)) {
                data.mEnquete = Integer.parseInt(enquete1);
            }
            if (!StringUtil.isEmpty(enquete2)) {
                data.mEnquete2 = Integer.parseInt(enquete2);
            }
            data.mEnquete3 = sharedPref.getString(getString(R.string.pref_key_stamp_enquete3), "");
        } else {
            // A fresh list on each submit keeps a retry from appending to earlier answers.
            // Unanswered items are sent as empty strings, in list order.
            data.mEnquetes = new ArrayList<String>();
            for (int i = 0; i < mVariableEnquetes.size(); i++) {
                JDSStampVariableEnqueteData enq = mVariableEnquetes.get(i);
                String sendVal = sharedPref.getString(enq.mID, "");
                data.mEnquetes.add(sendVal);
            }
        }

        sendAppRegistAPIOnBackgroud(data);

        return true;
    }

    /**
     * This check and the other validators below only require a non-empty stored string. They check
     * no format.
     */
    private boolean validateName() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String str = sharedPref.getString(getString(R.string.pref_key_stamp_name), "");
        return !StringUtil.isEmpty(str);
    }

    private boolean validateZipcode() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String str = sharedPref.getString(getString(R.string.pref_key_stamp_zipcode), "");
        return !StringUtil.isEmpty(str);
    }

    private boolean validateHome() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String str = sharedPref.getString(getString(R.string.pref_key_stamp_home), "");
        return !StringUtil.isEmpty(str);
    }

    private boolean validateTel() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String str = sharedPref.getString(getString(R.string.pref_key_stamp_tel), "");
        return !StringUtil.isEmpty(str);
    }

    private boolean validateAge() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String str = sharedPref.getString(getString(R.string.pref_key_stamp_age), "");
        return !StringUtil.isEmpty(str);
    }

    private boolean validateBirth() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String str = sharedPref.getString(getString(R.string.pref_key_stamp_birth), "");
        return !StringUtil.isEmpty(str);
    }

    /**
     * Shows a progress dialog, loads the group's data on a worker thread and keeps the response in
     * resp for the main-thread callback. doInBackground always returns true, so an empty or null
     * response is handled in the callback.
     */
    @SuppressLint("NewApi")
    private void loadGroupDataOnBackground(final String groupID) {
        LogManager.d("");
        AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {

            JDSProgressDialog dialog;
            List<JDSStampAPIData> resp;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(getActivity(), true);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                JDSStampDataLoader dataLoader = new JDSStampDataLoader();
                dataLoader.setItemId(groupID);
                resp = dataLoader.doLoad(getActivity());

                return true;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                try {
                    // Skip the result if the dialog was already dismissed
                    if (dialog.isShowing()) {
                        // The callback runs only while the dialog is showing, so a result is
                        // dropped if the dialog was dismissed earlier.
                        loadGroupDataFinishOnMainThread(resp);
                    }
                } catch (Exception e) {
                    LogManager.d("loadGroupDataFinishOnMainThread failed: " + e);
                }
                // Any exception from the callback or the dismiss is logged here.
                try {
                    // The dismiss has its own try block, so it still runs when the callback
                    // throws.
                    dialog.dismiss();
                } catch (Exception e) {
                    LogManager.d("dialog dismiss failed: " + e);
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses only the first entry of the response. initPreference runs whether items arrived or not,
     * so the form and button are always set up once the load ends.
     */
    private void loadGroupDataFinishOnMainThread(List<JDSStampAPIData> resp) {
        LogManager.d("");

        if (CommonUtil.isListEmpty(resp)) {
            LogManager.i("NO ENQUETE");
        } else {

            JDSStampAPIData firstObj = resp.get(0);

            // Reset before copying, so a response whose first entry has no items leaves the list
            // empty rather than holding old items.
            mVariableEnquetes = new ArrayList<JDSStampVariableEnqueteData>();
            if (!CommonUtil.isListEmpty(firstObj.enquets)) {
                mVariableEnquetes = new ArrayList<JDSStampVariableEnqueteData>(firstObj.enquets);
            }
        }

        initPreference();
    }

    @SuppressLint("NewApi")
    private void sendAppRegistAPIOnBackgroud(final JDSStampSettingData data) {
        AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {

            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(getActivity(), true);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                JDSStampDataLoader dataLoader = new JDSStampDataLoader();
                boolean res = dataLoader.doAppRegist(getActivity(), data);

                return res;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                try {
                    // Skip the result if the dialog was already dismissed
                    if (dialog.isShowing()) {
                        sendAppRegistAPIFinishOnMainThread(data, res);
                    }
                } catch (Exception e) {
                    LogManager.d("sendAppRegistAPIFinishOnMainThread failed: " + e);
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    LogManager.d("dialog dismiss failed: " + e);
                }
            }
        };
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On failure it shows an error toast and keeps the form and stored values, so the user can
     * retry. On success it removes the group's settings data and clears only the questionnaire
     * answers, keeping personal fields such as name and phone, then toasts and finishes the
     * activity.
     */
    private void sendAppRegistAPIFinishOnMainThread(JDSStampSettingData data, boolean res) {

        if (!res) {
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.subscribe_error), Toast.LENGTH_LONG).show();
        } else {
            JDSStampSettingDataManager.getInstance().remove(getActivity(), data);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // Each key is removed with its own commit, which writes synchronously on the main
            // thread.
            sharedPref.edit().remove(getString(R.string.pref_key_stamp_enquete1)).commit();
            sharedPref.edit().remove(getString(R.string.pref_key_stamp_enquete2)).commit();
            sharedPref.edit().remove(getString(R.string.pref_key_stamp_enquete3)).commit();

            for (JDSStampVariableEnqueteData varEnq : mVariableEnquetes) {
                sharedPref.edit().remove(varEnq.mID).commit();
            }

            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.subscribe_success), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }
}
