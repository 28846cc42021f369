/*
 * Draws each saved spot as a list row with a fixed placeholder thumbnail and the spot's name, and
 * hides the tag and subtitle views. If a delete callback was passed to the second constructor,
 * each row's delete button hands that row's spot to the callback. The adapter does not remove the
 * spot itself. Every row is disabled, so the button is the row's only action.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;

public class JDSMySpotPlaceAdapter extends ArrayAdapter<JDSMySpotData> {

    // LayoutInflater
    private LayoutInflater layoutInflater_;

    /**
     * マイスポット削除用インターフェース
     */
    public interface OnMySpotDelete {
        /**
         * Receives the spot whose row's button was clicked; removing it and refreshing the list is
         * up to the implementer.
         */
        void OnDelete(JDSMySpotData data);
    }

    /**
     * With this constructor mMyspotDelete stays null, so no delete button gets a click listener.
     */
    public JDSMySpotPlaceAdapter(Context context, int textViewResourceId, List<JDSMySpotData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public JDSMySpotPlaceAdapter(Context context, int textViewResourceId, List<JDSMySpotData> objects,
                                 OnMySpotDelete mySpotDelete) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // 保持
        mMyspotDelete = mySpotDelete;
    }

    // マイスポット削除コールバック用
    OnMySpotDelete mMyspotDelete;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Declared final so the anonymous click listener below can capture it.
        final JDSMySpotData item = getItem(position);

        // A recycled row is reused, and each view is set again below, so values left over from an
        // earlier item do not show.
        if (null == convertView) {
            int listItemRes = R.layout.myspot_list_item;

            convertView = layoutInflater_.inflate(listItemRes, null);
        }

        ImageView img = (ImageView) convertView.findViewById(R.id.imageview);
        // Every row shows the same icon; mThumbnailURL is not used here.
        img.setImageResource(R.drawable.ico_myspot_thumbnail);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView tag = (TextView) convertView.findViewById(R.id.tag);
        tag.setVisibility(View.GONE);

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(item.mName);

        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        subtitle.setVisibility(View.GONE);

        if (mMyspotDelete != null) {
            Button myspotDeleteButton = (Button) convertView.findViewById(R.id.MyspotDelete);
            // Each bind sets a new listener over the old one, so a recycled row's button reports
            // the item now at this position.
            myspotDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMyspotDelete.OnDelete(item);
                }
            });
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position disables row selection and item clicks; the delete
        // button uses its own listener.
        return false;
    }

}
