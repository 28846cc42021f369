/*
 * Shows a list of shops that can be filtered by area, category and a typed keyword, and sorted by
 * position or by Japanese order. The filters and sort order are held in ShopDataLoader. The
 * buttons, category picker and text field change the loader and then call UpdateList. UpdateList
 * loads in the background, and only the newest request publishes its result to mShopItems and
 * rebuilds the ListView through applayShopList. onStart forces a reload on the first start and
 * whenever the stored default area code changes. Tapping a real row opens ShopDetailActivity with
 * the shop's ITEM_ID.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

public class ShopActivity extends CommonActivity implements TextView.OnEditorActionListener, TextWatcher {

    DrawerLayout mainLayout;
    EditText editText;
    InputMethodManager inputMethodManager;
    ShopDataLoader dataLoader;
    /**
     * Default area code last applied to the loader. It stays null until onStart first sees a
     * non-empty code.
     */
    String lastDefaultAreaCode;
    /**
     * True until the first onStart, which uses it to force one initial load.
     */
    boolean yetLoad = true;

    CategoryManager mCategoryManager;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_shop);

        //キーボードの挙動設定
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //UI設定
        mainLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        editText = (EditText)findViewById(R.id.editText);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(this);
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        //データローダー
        dataLoader = new ShopDataLoader();

        mCategoryManager = new CategoryManager(this);
        mCategoryManager.setOnCategorySelect(new CategoryManager.OnCategorySelect() {
            public void OnSelect(int type, CategoryManager.CodeAndName ca) {
                // Type 1 is an area choice and type 6 a category choice. Each clears the other
                // filter, so the list is filtered by only one of them. Other types are ignored.
                switch(type){
                    case 1:
                        //エリア
                        setArea(ca.Code);
                        setCategory(null);
                        UpdateList(true);
                        break;
                    case 6:
                        //カテゴリ
                        setArea(null);
                        setCategory(ca.Code);
                        UpdateList(true);
                        break;
                }
            }
        });

        //エリア選択
        ImageButton ib = (ImageButton) findViewById(R.id.shop_area_select_imagebutton);
        ib.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mCategoryManager.ShowCategory(1, ShopActivity.this, false );
                }
            }
        );
        //カテゴリ選択
        ImageButton ib1 = (ImageButton) findViewById(R.id.shop_category_select_imagebutton);
        ib1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mCategoryManager.ShowCategory(6, ShopActivity.this, false );
                }
            }
        );
        mCategoryManager.ShowCategory(0, this, false );

        ImageButton ib2 = (ImageButton) findViewById(R.id.shop_image_button_sort_01);
        ib2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateSort(ShopDataLoader.SORTTYPE.WGS_SORT);
                    UpdateList(true);
                }
            }
        );

        ImageButton ib3 = (ImageButton) findViewById(R.id.shop_image_button_sort_02);
        ib3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateSort(ShopDataLoader.SORTTYPE.JP_SORT);
                    UpdateList(true);
                }
            }
        );

        findViewById(R.id.editTextClearButton).setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                // Clearing the text runs afterTextChanged, which reloads the list with an empty
                // keyword unless the keyword was already empty.
                editText.getEditableText().clear();
            }
        });

        //位置情報サービス
        initLocationService();
        //初期ソート
        updateSort(ShopDataLoader.SORTTYPE.WGS_SORT);
    }

    @Override
    protected void onStart(){
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("店舗一覧");

        boolean isNeedLoad = false;

        //////////////   エリアコードが変わっていたら強制リロード
        AppSetting appSetting = new AppSetting(this);
        String defaultAreaCode = appSetting.DefaultAreaCode();
        // An empty default area code leaves both the filter and lastDefaultAreaCode as they are.
        // Example: codes "A", then "", then "A" cause only one reload, because the empty code is
        // skipped and "A" still matches.
        if(!StringUtil.isEmpty(defaultAreaCode)){
            if(!StringUtil.isEqual(defaultAreaCode,lastDefaultAreaCode)){
                lastDefaultAreaCode = defaultAreaCode;
                isNeedLoad = true;
                dataLoader.setAreaFilter(defaultAreaCode);
            }
        }

        ////////////   始めて開いたら強制ロード
        if(yetLoad){
            yetLoad = false;
            isNeedLoad = true;
        }

        if(isNeedLoad){
            UpdateList(true);
        }

    }

    /**
     * Updates the area header and passes code to the loader's area filter. The category branch
     * passes null here.
     */
    public void setArea( String code ) {
        String name = "";
        TextView textView = (TextView)findViewById(R.id.textview_area);

        if( StringUtil.isEmpty(name) ) {
            textView.setText(getString(R.string.landmark_by_area));
        }
        else {
            textView.setText(getString(R.string.landmark_by_area) + "\n" + name);
        }

        dataLoader.setAreaFilter(code);
    }

    /**
     * Updates the category header and passes code to the loader's category filter. The area branch
     * passes null here.
     */
    public void setCategory( String code ) {
        String name = "";
        TextView textView = (TextView)findViewById(R.id.textview_category);

        if( StringUtil.isEmpty(name) ) {
            textView.setText(getString(R.string.landmark_by_category));
        }
        else {
            textView.setText(getString(R.string.landmark_by_category) + "\n" + name );
        }

        dataLoader.setCategoryFilter(code);
    }

    /**
     * The position sort hands the clipped latest position to setWgsSort, while the Japanese sort
     * only sets the sort type. Any other value changes nothing.
     */
    public void updateSort(ShopDataLoader.SORTTYPE  sortType){
        View buttonWGS = findViewById(R.id.shop_image_button_sort_01);
        View buttonJP  = findViewById(R.id.shop_image_button_sort_02);

        if(sortType == ShopDataLoader.SORTTYPE.WGS_SORT){
            buttonJP.setSelected(false);
            buttonWGS.setSelected(true);
            dataLoader.setWgsSort(clipLimitedArea(getLatestWGS()));
        }
        else if(sortType ==ShopDataLoader.SORTTYPE.JP_SORT){
            buttonWGS.setSelected(false);
            buttonJP.setSelected(true);
            dataLoader.setSortType(ShopDataLoader.SORTTYPE.JP_SORT);
        }
    }

    /**
     * UpdateList replaces this field, the latest load overwrites it when it finishes, and
     * applayShopList reads it. Only the latest load decides what is shown.
     */
    private List<ShopData> mShopItems;
    private int mLoadSerial;
    /**
     * Each call raises mLoadSerial and keeps its own copy. Example: typing "a" then "ab" starts
     * loads 1 and 2. If load 1 finishes last, its serial no longer equals mLoadSerial and its
     * result is dropped. isWaitDialog controls both the progress dialog and the network error
     * toast.
     */
    @SuppressLint("NewApi")
    void UpdateList(final boolean isWaitDialog) {

        // The field is emptied at once, so an earlier unfinished load can no longer be the list
        // that applayShopList reads.
        mShopItems = new ArrayList<ShopData>();
        final int serial = ++mLoadSerial;

        AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog = null;
            List<ShopData> loaded;

            @Override
            protected void onPreExecute() {
                if( isWaitDialog ) {
                    dialog = new JDSProgressDialog(ShopActivity.this, true);
                    dialog.show();
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // doLoadShop may return null, and applayShopList treats null as a network error.
                // This method always returns true.
                loaded = dataLoader.doLoadShop(getApplicationContext());
                return true;
            }

            @Override
            protected void onPostExecute(Boolean res){
                if( res ) {
                    try {
                        // The dialog is closed before the serial check, so a stale load still
                        // dismisses its own dialog.
                        if( dialog != null && dialog.isShowing() ) {
                            dialog.dismiss();
                        }

                        if( serial == mLoadSerial ) {
                            mShopItems = loaded;
                            applayShopList(isWaitDialog);
                        }

                    } catch (Exception e) {
                        /* 例　NullPointException, IllegalArgumentException
                           しかしこの関数が発動されているときはすでにこの画面から遷移している。
                          いじると遷移済みアクティビティの表示をうばってしまっても困るのでとりあえずこのまま*/
                    }
                }
            }
        };

        // The thread pool lets several loads run at once, which is why completion order is decided
        // by the serial and not by start order.
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null list means the load failed, and it only shows a toast when isShowToast is true. An
     * empty list is replaced by a single blank ShopData. Its empty ItemId makes ShopAdapter draw
     * the no-contents message. A new adapter is set on every call.
     */
    void applayShopList(boolean isShowToast){
        List<ShopData> items = mShopItems;
        if( mShopItems == null ){
            if( isShowToast )
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        }
        else{
            // The click listener keeps this snapshot, so later changes to mShopItems do not change
            // which shop a tap opens.
            final List<ShopData> shown = mShopItems;
            if( mShopItems.size() == 0 ){
                items = new ArrayList<ShopData>();
                items.add( new ShopData() );
            }
            ShopAdapter la = new ShopAdapter( this, 0, items );

            ListView lv = (ListView) findViewById(R.id.shop_list_view);
            lv.setAdapter(la);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The placeholder row ignores taps because the shown list is empty. Otherwise arg2
                    // indexes the same list the adapter shows.
                    if( shown.size() != 0 ) {
                        ShopData ld = shown.get(arg2);
                        Intent intent = new Intent(ShopActivity.this, ShopDetailActivity.class);
                        intent.putExtra("ITEM_ID", ld.ItemId);
                        startActivity(intent);
                        ShopActivity.this.overridePendingTransition(
                                R.animator.slide_in_right,
                                R.animator.slide_out_left
                        );
                    }
                }
            });

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NONE
                || actionId == EditorInfo.IME_ACTION_NEXT) {
            mainLayout.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            handled = true;
        }
        return handled;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    /**
     * The keyword is written to the loader directly and reloads only when the text differs. A null
     * keyword means the first change always reloads. These loads pass false, so typing shows no
     * progress dialog and no error toast.
     */
    public void afterTextChanged(Editable s) {
        SpannableStringBuilder sb = (SpannableStringBuilder)editText.getText();
        String str = sb.toString();
        if(dataLoader.keyword == null || !dataLoader.keyword.equals(str)){
            dataLoader.keyword = str;
            UpdateList(false);
        }
    }
}
