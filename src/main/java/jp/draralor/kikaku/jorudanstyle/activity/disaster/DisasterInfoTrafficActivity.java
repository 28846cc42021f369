/*
 * Builds one left-aligned, transparent button for each entry of trafficinfo_names, and opens the
 * entry at the same index in trafficinfo_urls through ACTION_VIEW when one is tapped. The two
 * arrays are paired only by index: each button's tag holds its index as a string, and onClick
 * parses it back to find the URL. An index past the end of the URL array, or an empty URL, is
 * logged and ignored.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class DisasterInfoTrafficActivity extends CommonActivity implements View.OnClickListener {

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_disaster_info_traffic);

        String[] names = getResources().getStringArray(R.array.trafficinfo_names);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every button. setMargins takes pixels, so the left inset
        // is 5 px on any screen density.
        params.setMargins(5, 0, 0, 0);

        LinearLayout backgroundView = (LinearLayout)findViewById(R.id.backgroundView);
        for (int i=0; i<names.length; i++) {
            Button button = new Button(this);
            button.setText("\u30fb" + names[i]);
            // The size is in dip, so the text scales with density but not with the user's
            // font-size setting.
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            button.setTextColor(getResources().getColor(R.color.color0));
            button.setBackgroundColor(getResources().getColor(R.color.color_transparent));
            button.setLayoutParams(params);
            button.setGravity(Gravity.LEFT);
            // For example, the third button gets the tag "2" and opens urls[2].
            button.setTag(new Integer(i).toString());
            button.setOnClickListener(this);
            backgroundView.addView(button);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("\u707d\u5bb3\u60c5\u5831\u904b\u884c\u60c5\u5831");
    }

    @Override
    public void onClick(View view) {
	    String[] urls = getResources().getStringArray(R.array.trafficinfo_urls);
        if (urls==null) {
            LogManager.e("urls == null");
            return;
        }

        String noStr = (String)view.getTag();
        int no = Integer.valueOf(noStr);
        // The names array can be longer than the URL array. With 5 names and 4 URLs, the fifth
        // button (index 4) only logs an error.
        if (no>=urls.length) {
            LogManager.e(no + ">=" + urls.length);
            return;
        }
        String url = urls[no];
        // A blank entry in the URL array turns its button into a no-op with a warning.
        if (url==null || url.length()==0) {
            LogManager.w(no + " is length zero");
            return;
        }

        Uri uri = Uri.parse(urls[no]);
        // ACTION_VIEW leaves it to the system to choose the app that handles the URI.
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }
}
