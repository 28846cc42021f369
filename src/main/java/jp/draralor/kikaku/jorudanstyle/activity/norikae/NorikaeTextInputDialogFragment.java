/*
 * Shows a full-width, top-anchored dialog where the user types a place name or phone number for a
 * route's start or goal, then picks one entry from a suggestion list. While the field is empty the
 * list holds history entries; otherwise each text change starts a background search, either
 * against the suggest service or against the marker list handed to show() plus an optional
 * phone-number lookup. Only one search runs at a time: keywords typed meanwhile collapse into a
 * single pending keyword, which MatchComplete launches once the running search finishes. Tapping a
 * real entry reports it, with the start/goal type, to the host activity through
 * OnItemClickListener and closes the dialog.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.JDSDialogFragment;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NormalizeYomiganaManager;
import jp.draralor.kikaku.jorudanstyle.common.phonenumber.PhoneNumberData;
import jp.draralor.kikaku.jorudanstyle.common.phonenumber.PhoneNumberDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIDataManager;

/**
 * テキストリストを選択するダイアログ
 */
public class NorikaeTextInputDialogFragment extends JDSDialogFragment implements TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
    
    /**
     * Backs the list view; UIInit creates it, so HistorySet and MatchComplete must only run after
     * UIInit.
     */
    private NorikaeListAdapter mListViewAdapter;
    /**
     * The host activity when it implements OnItemClickListener, else null; set in onAttach and
     * cleared in onDetach, so a selection made while detached is not reported.
     */
    private OnItemClickListener mListener;

    /**
     * Keyword of the last finished search; MatchDo skips a keyword equal to it, and an empty field
     * resets it to "".
     */
    private String mLastKeyword;
    /**
     * Newest keyword typed while a search was running; each new one overwrites the previous, so at
     * most one search is queued.
     */
    private String mNextKeyword;
    /**
     * True from the start of a background search until MatchComplete, and gates whether MatchDo
     * searches now or only queues.
     */
    private boolean isProcessing;
    /**
     * Phone-number hits for the current keyword; written on the background thread by
     * MatchDoPhoneNumber and read there by MatchSuggestList in the same run.
     */
    private List<PhoneNumberData> mPhoneNumberDataList;
    /**
     * Display-ready list from the suggest service, filled by MatchDoSuggestAPI and returned by
     * MatchSuggestList when the service is enabled.
     */
    private List<NorikaeSuggestListData> mAPISuggestList;
    
    /**
     * ダイアログを表示する
     * @param activity 親
     * @param type 開始地点か終了地点か
     * @param markerList サジェストとして表示するマーカーリスト
     */
    public static void show(FragmentActivity activity, NorikaeTouchActivity.MARKER_TYPE type, List<NorikaeMarker> markerList){

		NorikaeTextInputDialogFragment dialog = new NorikaeTextInputDialogFragment();
		Bundle arg = new Bundle();
		arg.putSerializable("TYPE", type);
		// The cast requires callers to pass an ArrayList (or subclass), which is what makes the
		// list storable as a Serializable argument.
		arg.putSerializable("ARRAY", (ArrayList<NorikaeMarker>)markerList);
		dialog.setArguments(arg);
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		// Start and goal dialogs get different fragment tags.
		dialog.show(fragmentManager, type == NorikaeTouchActivity.MARKER_TYPE.FROM ? "from_station" : "to_station");

    }
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

    	// init comes from the base class and runs before any view setup here.
    	init();

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.norikae_input_dialog);      

        // A transparent background lets the layout's own drawing show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(false);

        // Order matters: UIInit creates the adapter that HistorySet fills, so the list opens with
        // history entries.
        UIInit(dialog);
        CloseButtonInit(dialog);
        HistorySet();
        return dialog;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    	
        Dialog dialog = getDialog();
        // Done here rather than in onCreateDialog so the size applies to the window after the
        // dialog is set up: screen-wide, as tall as its content, pinned to the top edge.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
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
        // A host that does not implement the interface only gets a log entry; the dialog still
        // works but selections reach no one.
        if(!(activity instanceof OnItemClickListener)){
            LogManager.e("activity not implement interface.");
        }
        else{
            this.mListener = (OnItemClickListener)activity;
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
		// Any pause, such as the app going to the background, closes the dialog instead of keeping
		// it across the pause.
		dismiss();
	}
	
    private void UIInit(final Dialog dialog){

        {
            final TextView title = ((TextView) dialog.findViewById(R.id.norikaeInputTitle));
            if(title == null){
                LogManager.w("title is null");
            }
            // TYPE picks the title: FROM shows the start label, every other value the goal label.
            final NorikaeTouchActivity.MARKER_TYPE type = (NorikaeTouchActivity.MARKER_TYPE)JDSBundleUtil.getSerializable(getArguments(), "TYPE");
            if(type == NorikaeTouchActivity.MARKER_TYPE.FROM){
                title.setText(getString(R.string.common_start));
            }
            else{
                title.setText(getString(R.string.common_goal));
            }
        }

        final EditText editText = (EditText)dialog.findViewById(R.id.editText);
        // The fragment listens to its own field: text changes drive searching, editor actions
        // close the keyboard.
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        
        // With phone lookup enabled the hint switches to a message that also mentions phone
        // numbers.
        if(JDSBuildConfig.isEnablePhoneNumber()){
            //メッセージの変更
            editText.setHint(R.string.norikae_input_hint2_tel);
        }
        
        //リストビュのセットアップ
        final ListView listView = (ListView)dialog.findViewById(R.id.listView);
        mListViewAdapter = new NorikaeListAdapter(getActivity());
        listView.setAdapter(mListViewAdapter);
        listView.setOnItemClickListener(this);

    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        final NorikaeSuggestListData data = mListViewAdapter.getItem(position);
        // Section headers and "empty" placeholder rows are not selectable, so tapping them neither
        // notifies nor closes.
        if(data != null && data.isEmpty == false && data.isSectionHeader == false){
            if (mListener != null) {
                final NorikaeTouchActivity.MARKER_TYPE type = (NorikaeTouchActivity.MARKER_TYPE)JDSBundleUtil.getSerializable(getArguments(), "TYPE");
                // The type is read again from the arguments so the host knows whether the choice
                // is the start or the goal.
                mListener.onItemClick(type, data);
            }

            dismiss();
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {

        final String text = s.toString();
        // Clearing the field forgets both the last and the pending keyword and shows history
        // again, so retyping the same text later starts a fresh search.
        if(StringUtil.isEmpty(text)){
            mLastKeyword = "";
            mNextKeyword = "";
            HistorySet();
        }
        else{
            MatchDo(text);
        }

    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

    	boolean ret = false;
    	// Done, None and Next are all treated as "finished typing"; the event is consumed (true)
    	// only for these, other actions keep their default handling.
    	if(actionId == EditorInfo.IME_ACTION_DONE
    			|| actionId == EditorInfo.IME_ACTION_NONE
    			|| actionId == EditorInfo.IME_ACTION_NEXT	){

            // Focus moves to the outer layout first so the edit field loses focus before the soft
            // keyboard is hidden.
            final LinearLayout mainLayout = (LinearLayout)getDialog().findViewById(R.id.mainLayout);
            mainLayout.requestFocus();
            final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	    ret = true;
    	}
        return ret;
    }

    /**
     * 地名を検索する
     */
    private void MatchDo(String match){

        // A keyword equal to the last finished one is ignored, e.g. typing "a" then deleting back
        // to the same text that was already searched.
        if(StringUtil.isEqual(mLastKeyword, match) == false){
            if(isProcessing){
                // Only the latest keyword is kept: typing "na", "nag", "nago" during one search
                // leaves just "nago" to run next.
                mNextKeyword = match;
            }
            else{
                isProcessing = true;
                MatchDoOnBackground(match);
            }
        }
    }

    @SuppressLint("NewApi")
    private void MatchDoOnBackground(final String match){

        // The task carries this dialog's ID, which is also used for the progress dialog.
        final JDSAsyncTask<Void, Void, Boolean> asyncTask = new JDSAsyncTask<Void, Void, Boolean>(ID()){

            JDSProgressDialog dialog = null;
            List<NorikaeSuggestListData> suggest = null;
            final String keyword = match;

            @Override
            protected void onPreExecute(){

                LogManager.d("keyword[" + keyword + "]");

                dialog = JDSProgressDialogManager.getInstance().dialog(getDialogContext(), ID(), false);
                // The progress dialog is shown only in local-search mode while reading
                // normalization is still running, because the background step will then wait for
                // it.
                if(JDSBuildConfig.isEnableSuggestServiceAPI() == false){
                    if(NormalizeYomiganaManager.getInstance().getState() == NormalizeYomiganaManager.State.Processing){
                        dialog.show();
                    }
                }

            }

            @Override
            protected Boolean doInBackground(Void... arg0) {

                // Service mode fills mAPISuggestList; local mode first fills mPhoneNumberDataList
                // and waits for normalization, since MatchSuggestList below reads these fields.
                if(JDSBuildConfig.isEnableSuggestServiceAPI()){
                    MatchDoSuggestAPI(keyword);
                }
                else{
                    MatchDoPhoneNumber(keyword);
                    MatchWaitYomiganaNormalize();
                }
                suggest = MatchSuggestList(keyword);

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                super.onPostExecute(result);

                LogManager.d("keyword[" + keyword + "]");

                // Results are applied only while the dialog is still usable; otherwise they are
                // dropped.
                if(isDialogEnable()){
                    JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
                    try{
                        MatchComplete(keyword, suggest);
                    }
                    catch(final Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };

        // The task is registered with the manager before it starts executing.
        JDSAsyncTaskManager.getInstance().add(asyncTask);
        asyncTask.exec();

    }
    
    /**
     * 読み仮名の正規化が終わるまで待つ(上限を超えたら打ち切る)
     */
    private void MatchWaitYomiganaNormalize(){

        // Polls every millisecond; the counter breaks out once it exceeds MAX, i.e. after about
        // 30002 sleeps, roughly 30 seconds or more.
        int counter = 0;
        final int MAX = 30000;
        while(true){
            try {
                Thread.sleep(1);

                if(counter > MAX){
                    LogManager.e("NormalizeYomiganaManager.State.Processing longtime");
                    break;
                }

                // Stops as soon as normalization reports None, so when nothing is running the wait
                // ends after the first millisecond.
                if(NormalizeYomiganaManager.getInstance().getState() == NormalizeYomiganaManager.State.None){
                    break;
                }
                ++counter;
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 電話番号からスポットを検索する
     */
    private void MatchDoPhoneNumber(String match){

        // Reset on every search, so each run starts with an empty list, which remains when lookup
        // is disabled, the text isn't numeric or the loader returns null.
        mPhoneNumberDataList = new ArrayList<PhoneNumberData>();
        if(JDSBuildConfig.isEnablePhoneNumber()){
            if(StringUtil.isEmpty(match) == false){
                // Hyphens are removed and full-width digits converted only for the digit check,
                // e.g. "03-1234-5678" checks as "0312345678"; the loader still gets the original
                // text with hyphens.
                String number = match.replace("-", "");
                if(StringUtil.isNumber(StringUtil.fullWidthNumber2HalfWidthNumber(number))){
                    PhoneNumberDataLoader loader = new PhoneNumberDataLoader();
                    loader.mNumber = match;
                    List<PhoneNumberData> result = loader.doLoad(JDSApplicationManager.getInstance().getApplicationContext());
                    if(result != null){
                        mPhoneNumberDataList = result;
                    }
                }
            }
        }
    }

    private void MatchDoSuggestAPI(String keyword){

        mAPISuggestList = new ArrayList<NorikaeSuggestListData>();
        ArrayList<NorikaeSuggestListData> lndList = new ArrayList<NorikaeSuggestListData>();
        ArrayList<NorikaeSuggestListData> telList = new ArrayList<NorikaeSuggestListData>();
        ArrayList<NorikaeSuggestListData> sbaList = new ArrayList<NorikaeSuggestListData>();

        // These three categories are requested; each is expected to have an entry in the returned
        // map, which the loop below reads with get().
        final String[] types = new String[]{"Tel", "Landmarks", "SBA"};
        HashMap<String, ArrayList<JDSSuggestAPIData>> resultMap = JDSSuggestAPIDataManager.getInstance().SuggestLoad(JDSApplicationManager.getInstance().getApplicationContext(), types, keyword);
        if(resultMap == null){
            // When the service returns nothing, the view list is built from three empty lists.
            mAPISuggestList = NorikaeUtil.createSuggestListForView(JDSApplicationManager.getInstance().getApplicationContext(), sbaList, lndList, telList);
        }
        else{
            for(String type : types){

                ArrayList<NorikaeSuggestListData> list;
                if(StringUtil.isEqual(type, "Tel")){
                    list = telList;
                }
                else if(StringUtil.isEqual(type, "SBA")){
                    list = sbaList;
                }
                else if(StringUtil.isEqual(type, "Landmarks")){
                    list = lndList;
                }
                else{
                    // Any unlisted category would be grouped with landmarks.
                    list = lndList;
                }

                ArrayList<JDSSuggestAPIData> pin = resultMap.get(type);
                int count = pin.size();
                for(int i=0; i<count; ++i){
                    JDSSuggestAPIData data = pin.get(i);
                    NorikaeMarker.ITEM_TYPE itemType = SuggestAPIType2NorikaeMarkerType(data.mType);
                    NorikaeSuggestListData slData = new NorikaeSuggestListData(data.mName, data.mLatLng, itemType, data.mNameRouteSearch);
                    list.add(slData);
                }

            }

        // The groups are passed in SBA, landmark, phone order.
        mAPISuggestList = NorikaeUtil.createSuggestListForView(JDSApplicationManager.getInstance().getApplicationContext(), sbaList, lndList, telList);
        }
    }

    private NorikaeMarker.ITEM_TYPE SuggestAPIType2NorikaeMarkerType(String type){

        // Matching ignores case; airports show as stations and phone-number hits as landmarks.
        if(StringUtil.isEqualIgnoreCase(type, "Busstop")){
            return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
        }
        else if(StringUtil.isEqualIgnoreCase(type, "Station")){
            return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
        }
        else if(StringUtil.isEqualIgnoreCase(type, "Airport")){
            return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
        }
        else if(StringUtil.isEqualIgnoreCase(type, "PhoneNo")){
            return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        }
        else if(StringUtil.isEqualIgnoreCase(type, "Landmark")){
            return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
        }

        // Any value not matched above, including new service types, falls back to the bus-stop
        // icon type.
        return NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
    }

    private List<NorikaeSuggestListData> MatchSuggestList(String keyword){

        List<NorikaeSuggestListData> suggest;

        if(JDSBuildConfig.isEnableSuggestServiceAPI()){
            suggest = mAPISuggestList;
        }
        else{
            // Local mode filters the markers passed to show() by the keyword.
            List<NorikaeMarker> tmpMarkerList = (List<NorikaeMarker>)JDSBundleUtil.getSerializable(getArguments(), "ARRAY");
            HashMap<String, NorikaeMarker> markerList = NorikaeUtil.matchMap(tmpMarkerList, keyword);

            List<NorikaeSuggestListData> staList = new ArrayList<NorikaeSuggestListData>();
            List<NorikaeSuggestListData> buoList = new ArrayList<NorikaeSuggestListData>();
            List<NorikaeSuggestListData> lndList = new ArrayList<NorikaeSuggestListData>();
            // One build variant also gets a station group; the other uses only bus-stop and
            // landmark groups, both followed by phone-number hits.
            if(JDSBuildConfig.isKindOfNagoyaKotsu()){
                NorikaeUtil.createSuggestListForStationBusLandmark(markerList, staList, buoList, lndList, keyword);

                List<NorikaeSuggestListData> telList = new ArrayList<NorikaeSuggestListData>();
                NorikaeUtil.createSuggestListForPhone(mPhoneNumberDataList, telList);
                suggest = NorikaeUtil.createSuggestListForView(JDSApplicationManager.getInstance().getApplicationContext(), staList, buoList, lndList, telList);
            }
            else{
                NorikaeUtil.createSuggestListForBusLandmark(markerList, buoList, lndList, keyword);

                List<NorikaeSuggestListData> telList = new ArrayList<NorikaeSuggestListData>();
                NorikaeUtil.createSuggestListForPhone(mPhoneNumberDataList, telList);
                suggest = NorikaeUtil.createSuggestListForView(JDSApplicationManager.getInstance().getApplicationContext(), buoList, lndList, telList);
            }
       }

       return suggest;
    }
    
    private void MatchComplete(String keyword, List<NorikaeSuggestListData> suggest){

        // The field is read again because the user may have cleared it while the search ran.
        final EditText editText = (EditText)getDialog().findViewById(R.id.editText);
        final String text = editText.getText().toString();
        if(StringUtil.isEmpty(text)){
            // If it is now empty the results are discarded and the pending keyword dropped;
            // afterTextChanged has already shown history in that case.
            isProcessing = false;
            mLastKeyword = "";
            mNextKeyword = "";
        }
        else{
            // Non-empty text: the list is replaced entirely with the new results.
            mListViewAdapter.clear();
            mListViewAdapter.addAll(suggest);
    
        isProcessing = false;
        mLastKeyword = keyword;

        String nextWord = "";
        if(StringUtil.isEmpty(mNextKeyword) == false){
            nextWord = new String(mNextKeyword);
        }
        mNextKeyword = "";
        // The pending keyword runs only if it differs from the one just finished; since
        // mLastKeyword now equals keyword, MatchDo would skip it anyway otherwise.
        if(StringUtil.isEmpty(nextWord) == false && StringUtil.isEqual(keyword, nextWord) == false){
            MatchDo(nextWord);
        }
        
        } //else(!text.isEmpty())

    }


    private void CloseButtonInit(final Dialog dialog){

        // Missing close views are tolerated; the dialog then just has no working close button.
        View v = dialog.findViewById(R.id.layout_close);
        if(v != null){
            ImageButton button = (ImageButton)v.findViewById(R.id.button);
            if(button != null){
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        CloseButtonAction();
                    }
                });
            }
        }
    }

    private void CloseButtonAction(){
        dismiss();
    }

    private void HistorySet(){

        mListViewAdapter.clear();
        // The host must be a CommonActivity for this cast; its latest position is passed so
        // history can include a current-position row.
        CommonActivity activity = (CommonActivity)getActivity();
        // Without an activity the list is left empty rather than failing.
        if(activity != null){
            mListViewAdapter.addAll(NorikaeUtil.createHistoryListForView(getActivity(), activity.getLatestWGS()));
        }
    }

    /**
     * サジェストリストのアダプタ
     */
    public class NorikaeListAdapter extends ArrayAdapter<NorikaeSuggestListData> {
        private LayoutInflater inflater;

        public NorikaeListAdapter(final Context context) {
            // Resource 0 is passed because getView inflates rows itself.
            super(context, 0);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
// Rows are recycled, so every branch below resets colour, size, arrow and margin, and the icon is
// hidden first before a history row shows it again.
View v;
            if (convertView != null) {
                v = convertView;
            }
            else{
                v = inflater.inflate(R.layout.norikae_suggest_list_item, parent, false);
            }

            TextView text = (TextView)v.findViewById(R.id.suggest_title);
            ImageView image = (ImageView)v.findViewById(R.id.imageview);
           ImageView arrow = (ImageView)v.findViewById(R.id.arrow_image);
            LinearLayout layout = (LinearLayout)v.findViewById(R.id.linear_layout);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)text.getLayoutParams();
            image.setVisibility(View.GONE);

            final NorikaeSuggestListData data = getItem(position);

            // Headers get a coloured band with white text and no arrow; empty rows look like plain
            // text with no arrow; both use a 10-pixel left margin, while real entries get 30.
            if(data.isSectionHeader){
                arrow.setVisibility(View.GONE);
                layout.setBackgroundColor(getResources().getColor(R.color.color1));
                text.setTextColor(getResources().getColor(R.color.color_white));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
                params.setMargins(10, params.topMargin, params.rightMargin, params.bottomMargin);
            }
            else if(data.isEmpty){
                arrow.setVisibility(View.GONE);
                layout.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                text.setTextColor(getResources().getColor(R.color.color_text));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
                params.setMargins(10, params.topMargin, params.rightMargin, params.bottomMargin);
            }
            else{
                arrow.setVisibility(View.VISIBLE);
                layout.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                text.setTextColor(getResources().getColor(R.color.color_text));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
                if(data.isHistory && data.isCurrentPos){
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ico_mypos_for_map);
                    // The current-position icon is turned to 315 degrees; other icons are reset to
                    // 0 because the view may have been rotated before.
                    image.setRotation(360-45);
                    text.setTextColor(getResources().getColor(R.color.color_gray3));
                }
                else if(data.isHistory && data.isMyspot){
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.icon_mysopt_gray);
                    image.setRotation(0);
                    text.setTextColor(getResources().getColor(R.color.color_gray3));
                }
                else if(data.isHistory){
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ico_clock);
                    image.setRotation(0);
                    text.setTextColor(getResources().getColor(R.color.color_gray3));
                }
                params.setMargins(30, params.topMargin, params.rightMargin, params.bottomMargin);
            }
            text.setText(data.text);
            text.setLayoutParams(params);

            return v;
        }
    }
    
    /**
     * The host activity implements this to receive selections; onAttach binds it and onItemClick
     * calls it before dismissing.
     */
    public interface OnItemClickListener {

        /**
         * アイテムが選択されたことを通知する
         */
        void onItemClick(NorikaeTouchActivity.MARKER_TYPE type, NorikaeSuggestListData data);
    }
}
