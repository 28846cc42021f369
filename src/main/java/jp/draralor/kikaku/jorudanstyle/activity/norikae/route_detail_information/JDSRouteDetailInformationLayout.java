/*
 * Shows a two-row selection list of route-detail options and reports the chosen one to an
 * observer. A caller passes a JDSRouteDetailInformationInterface to open(), which stores it and
 * then opens the base select layout. ListInit fills the ListView and wires the click handler. The
 * handler turns the clicked row into a JDSRouteDetailInformationType by its position, notifies the
 * stored observer and closes the layout.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae.route_detail_information;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemAdapter;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.select.JDSSelectLayout;

public class JDSRouteDetailInformationLayout extends JDSSelectLayout {

    /**
     * Constant order must match the row order built in ListInit, because a click is mapped to a
     * constant by its position index.
     */
    public static enum JDSRouteDetailInformationType {
        JDSRouteDetailInformationTypeTimetable,         //時刻表
        JDSRouteDetailInformationTypeBusLocation,         //バス現在地
    };

    /**
     * Set by open(); while it is null, clicking a row does nothing and the layout stays open.
     */
    private JDSRouteDetailInformationInterface mObserver;

    public JDSRouteDetailInformationLayout(Context context) {
        super(context);
    }

    public JDSRouteDetailInformationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JDSRouteDetailInformationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String Title() {
        return JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_detail_title);
    }

    /**
     * Stores the observer before opening the base layout, so the click handler can reach it once
     * rows are shown.
     */
    public void open(JDSRouteDetailInformationInterface observer) {
        mObserver = observer;
        super.open();
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected void ListInit() {
        // Row order here decides which enum constant each row stands for.
        final ArrayList<String> names = new ArrayList<String>() {{
            add(JDSApplicationManager.getInstance().getApplicationContext().getResources().getString(R.string.timetable));
            add(JDSApplicationManager.getInstance().getApplicationContext().getResources().getString(R.string.bus_location));
        }};

        ArrayList<JDSCommonListItemData> array = new ArrayList<JDSCommonListItemData>();

        for (String str : names) {
            JDSCommonListItemData data = new JDSCommonListItemData(str, "", false, 0);
            array.add(data);
        }

        JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(getContext(), 0, JDSCommonListItemAdapter.Type.Default, array);

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 (timetable) maps to the first constant and row 1 (bus location) to the
                // second.
                JDSRouteDetailInformationType type = JDSRouteDetailInformationType.values()[position];

                if (mObserver != null) {
                    mObserver.onSelect(type);
                    close();
                }
            }
        });
    }
}
