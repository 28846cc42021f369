/*
 * Binds each DisasterInfoData to a list row showing its update date and time, name, explanation
 * and up to two icons. getView inflates a new row only when no recycled view is offered. It then
 * sets every field and icon, so a reused row does not keep another item's content.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

// Adapter
public class DisasterInfoAdapter extends ArrayAdapter<DisasterInfoData> {
    private LayoutInflater layoutInflater_;

    public DisasterInfoAdapter(Context context, int textViewResourceId, List<DisasterInfoData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DisasterInfoData item = getItem(position);

        if (null == convertView) {
            // No parent is passed, so the layout params of the row layout's root are not applied.
            convertView = layoutInflater_.inflate(R.layout.disaster_info_list_item, null);
        }


        TextView DateText = (TextView) convertView.findViewById(R.id.date);
        // Shows the date on the first line and the time on the second, using the device's time
        // format. A null date blanks the field so that a reused row shows nothing from its
        // previous item.
        if (item.updateDate != null) {
            String str_date = CalendarUtil.string3(getContext(), item.updateDate);
            DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(getContext());
            String str_time = dateFormat.format(item.updateDate.getTime());
            DateText.setText(str_date + "\r\n" + str_time);
        } else {
            DateText.setText("");
        }

        TextView titleText = (TextView) convertView.findViewById(R.id.title);
        titleText.setText(item.itemName);

        // Both icons are hidden first because a reused row may still show the previous item's
        // icons.
        convertView.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
        convertView.findViewById(R.id.icon2).setVisibility(View.INVISIBLE);

        // LEVEL001 with a logo URL shows a star and then a tag. LEVEL001 alone shows a star, and a
        // logo alone shows the tag in the first slot. With neither, both icons stay hidden.
        if (item.level == DisasterInfoData.Level.LEVEL001 && !StringUtil.isEmpty(item.LogoImageUrl)) {
            convertView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.ico_star);
            ((ImageView) convertView.findViewById(R.id.icon2)).setImageResource(R.drawable.ico_tag);
        } else if (item.level == DisasterInfoData.Level.LEVEL001) {
            convertView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.ico_star);
        } else if (!StringUtil.isEmpty(item.LogoImageUrl)) {
            convertView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.ico_tag);
        }



        TextView textText = (TextView) convertView.findViewById(R.id.text);
        textText.setText(item.explanation);

        return convertView;
    }
}
