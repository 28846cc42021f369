/*
 * Shows a list of info items fetched from the server and opens a detail screen when one is tapped.
 * onCreate sets up the loader and the fallback detail class, then calls UpdateList. UpdateList
 * runs dataLoader.doLoad on a background thread behind a progress dialog and hands the result to
 * applayData on the UI thread. applayData either shows an error toast or binds the rows through
 * InfoBaseAdapter. Overriding nextIntent lets a subclass choose the screen a row opens; otherwise
 * detailClass is started with the item's ITEM_ID.
 */
package jp.draralor.kikaku.jorudanstyle.common.infobase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;

public class InfoBaseActivity extends CommonActivity {
    /**
     * Builds the request and parses the reply; doLoad returns null on failure and an empty list
     * when the server sends no items.
     */
    public InfoBaseDataLoader dataLoader;
    /**
     * Written by the background task and read on the UI thread; the adapter wraps this same list,
     * so a click position indexes it directly.
     */
    public List<InfoBaseData>items;
    /**
     * Screen opened with an ITEM_ID extra whenever nextIntent returns null.
     */
    public Class<?> detailClass;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Calls CommonActivity's two-argument onCreate with the layout id, which is why the
        // missing-super-call lint is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_infobase_list);
        dataLoader = new InfoBaseDataLoader();
        detailClass = InfoBaseDetailActivity.class;

        // dataLoader must be assigned before this call, because the background task reads it.
        UpdateList();
    }

    @SuppressLint("NewApi")
    public void UpdateList(){
        // Reset before the load; doInBackground later replaces it with the loader's result, which
        // may be null.
        items = new ArrayList<InfoBaseData>();

        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>(){
            private JDSProgressDialog dialog;
            @Override
            protected void onPreExecute(){
                dialog = new JDSProgressDialog(InfoBaseActivity.this, true);
                // Whether this dialog is still showing when the load ends decides if the result is
                // applied.
                dialog.show();
            }
            @Override
            protected String doInBackground(Void... params) {
                // Uses the application context, so the loader holds no reference to this activity.
                items = dataLoader.doLoad(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // If the dialog is no longer showing, the loaded items are dropped without any
                    // toast.
                    if (dialog.isShowing()) {
                        applayData();
                    }
                    dialog.dismiss();
                } catch(Exception e) { }
            }
        };
        // The thread-pool executor runs this task alongside other AsyncTasks instead of queueing
        // it on the serial default; that call needs API 11, hence the NewApi suppression.
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Null items mean the request or parse failed, so a network error is shown; an empty list
     * shows a no-contents message instead.
     */
    void applayData(){
        if (items == null){
            Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
        }else if(items.size() == 0){
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
        }else{
            // The resource id 0 is never used, because getView inflates its own row layout.
            InfoBaseAdapter la = new InfoBaseAdapter(this, 0, items);
            ListView lv = (ListView)findViewById(R.id.info_list_view);
            lv.setAdapter(la);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    InfoBaseData ld = items.get(position);
                    // A non-null intent from the hook is started as is, without the ITEM_ID extra
                    // added below.
                    Intent intent = nextIntent(ld);
                    if (intent == null) {
                        intent = new Intent(InfoBaseActivity.this, detailClass);
                        intent.putExtra("ITEM_ID", ld.ItemId);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            });
        }
    }

    public Intent nextIntent(InfoBaseData data){
        return null;
    }

    /**
     * Adapter that fills each row with the date, title and an optional place tag.
     */
    public class InfoBaseAdapter extends ArrayAdapter<InfoBaseData>{
        private LayoutInflater layoutInflater_;
        public InfoBaseAdapter(Context context, int textViewResourceId, List<InfoBaseData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final InfoBaseData item = this.getItem(position);
            // Recycled rows are reused, so every field below is reset on each call.
            if (null == convertView) {
                convertView = layoutInflater_.inflate(R.layout.info_list_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.info_list_item_date);
            // Sets a blank date when there is none, so a recycled row does not keep the previous
            // item's date.
            if (item.UpdateDate != null){
                String dateStr = CalendarUtil.string(getContext(), item.UpdateDate);
                textView.setText(dateStr);
            } else {
                textView.setText("");
            }

            TextView textView2 = (TextView) convertView.findViewById(R.id.info_list_item_title);
            textView2.setText(item.Title);

            TextView tagView = (TextView) convertView.findViewById(R.id.tag);
            // Hidden first and shown only when the build enables places and Place is non-empty, so
            // a recycled row never keeps an old tag.
            tagView.setVisibility(View.GONE);

            if (JDSBuildConfig.isEnableInfoPlace() && !StringUtil.isEmpty(item.Place)){
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(item.Place);
            }

            return convertView;
        }

    }
}
