/*
 * Fills the rows of the event list: each row shows an event's date or date range, its title and a
 * tag taken from its areas or its place. A row whose EventData has an empty ItemId is shown as a
 * no-contents placeholder. Which tag appears depends on JDSBuildConfig settings, and area IDs are
 * turned into text by a CategoryManager owned by this adapter.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

public class EventAdapter extends ArrayAdapter<EventData> {
    private LayoutInflater layoutInflater_;
    CategoryManager mCategoryManager;

    public EventAdapter(Context context, int textViewResourceId,
                        List<EventData> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater_ = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A CategoryManager for each adapter, used only to turn area IDs into tag text.
        mCategoryManager = new CategoryManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventData item = getItem(position);

        if (convertView == null) {
            // A row view is reused when one is given, so each branch below sets the visibility and
            // text of the views it uses.
            convertView = layoutInflater_.inflate(R.layout.event_list_item,
                    null);
        }
        // An empty ItemId marks the placeholder row that EventActivity adds to an empty list.
        if(StringUtil.isEmpty(item.ItemId)) {
            convertView.findViewById(R.id.textview_nocontents).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.event_list_item_date).setVisibility(View.GONE);
            convertView.findViewById(R.id.tag).setVisibility(View.GONE);
            convertView.findViewById(R.id.event_list_item_title).setVisibility(View.GONE);
            convertView.findViewById(R.id.event_list_item_arrow).setVisibility(View.GONE);
        } else {
            TextView textView;
            textView = (TextView) convertView.findViewById(R.id.event_list_item_date);
            if (item.StartDate != null && item.EndDate != null) {
                // Equal start and end instants show one date; otherwise both are shown joined by
                // "～".
                if (item.StartDate.compareTo(item.EndDate) == 0) {
                    textView.setText(CalendarUtil.string(getContext(), item.StartDate));
                } else {
                    textView.setText(CalendarUtil.string(getContext(), item.StartDate) + "～" + CalendarUtil.string(getContext(), item.EndDate));
                }
            } else {
                textView.setText("");
            }

            textView = (TextView) convertView.findViewById(R.id.event_list_item_title);
            textView.setText(item.Title);

            TextView tagView = (TextView) convertView.findViewById(R.id.tag);
            // Hidden first so a reused row does not keep an earlier tag when neither condition
            // below holds.
            tagView.setVisibility(View.GONE);

            // Area names take precedence over the place; the place is used only when area display
            // is off or AreaIds is empty.
            if (JDSBuildConfig.isEnableEventArea() && !CommonUtil.isEmptyStringArray(item.AreaIds)) {
                tagView.setVisibility(View.VISIBLE);
                // Newlines in the area text are replaced by spaces so the tag stays on one line.
                tagView.setText(mCategoryManager.AreaIds2String(item.AreaIds).replace('\n',' '));
            } else if (JDSBuildConfig.isEnableInfoPlace() && !StringUtil.isEmpty(item.Place)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(item.Place);
            }
        }
        return convertView;
    }
}
