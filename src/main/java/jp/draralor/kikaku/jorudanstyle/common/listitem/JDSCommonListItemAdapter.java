/*
 * Adapts a list of JDSCommonListItemData into rows of the list_item_common layout, in one of three
 * styles chosen once at construction. getView reuses or inflates a row, applies the shared text
 * colour, then hands the row to the update method matching mType. Each update method shows or
 * hides the icon area and the subname for its style. Because rows are recycled, each update method
 * resets the views it changes before applying the item's values.
 */
package jp.draralor.kikaku.jorudanstyle.common.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;

public class JDSCommonListItemAdapter extends ArrayAdapter<JDSCommonListItemData> {


    /**
     * Row style for the whole adapter; only the constructor stores it, so all rows of one adapter
     * share the same style.
     */
    public enum Type{
        Default,
        CheckBox,
        ImageIcon
    }


    private Type mType;

    private LayoutInflater mLayoutInflater;
    /**
     * Colour applied to both text views on every getView call, so a value set through TextColorSet
     * shows up when rows are next bound.
     */
    private int mTextColor;


    public JDSCommonListItemAdapter(Context context, int textViewResourceId,Type type, List<JDSCommonListItemData> objects) {

        super(context, textViewResourceId, objects);


        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mType = type;

        // The default colour is read through the application context's resources, not through the
        // context passed in.
        TextColorSet(JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_text));


    }


    public  void   TextColorSet(int color){

        mTextColor = color;

    }


    @Override
    public View getView(final int position,View convertView,ViewGroup parent) {

        final JDSCommonListItemData data = getItem(position);


        View view = convertView;

        if (view == null){

            // A row is inflated only when the list offers no recycled view; otherwise convertView
            // still holds the state the previous item left, which the update methods overwrite.
            view = mLayoutInflater.inflate(R.layout.list_item_common, null);
        }




        // Runs for every row, whether recycled or new, so the background settings are applied each
        // time a row is bound.
        UIUtil.ViewSetBackgroundDrawableCornerRadius(view,view.getResources().getColor(R.color.color_white), view.getResources().getColor(R.color.color_select), 0, 0, 0);


        ((TextView)(view.findViewById(R.id.textview_name))).setTextColor(mTextColor);
        ((TextView)(view.findViewById(R.id.textview_subname))).setTextColor(mTextColor);



        // Exactly one update method runs per row, chosen by the adapter-wide mType.
        if (mType == Type.Default){

            TypeDefaultUpdate(view, data);

        } else if (mType == Type.CheckBox){

            TypeCheckBoxUpdate(view, data);

        }  else if (mType == Type.ImageIcon){


            TypeImageIconUpdate(view, data);

        }


        return view;


    }

    private void TypeDefaultUpdate(View view,JDSCommonListItemData data){

        // Default rows hide the whole icon area.
        view.findViewById(R.id.layout_icon).setVisibility(View.GONE);

        ((TextView)view.findViewById(R.id.textview_name)).setText(data.mName);

        ( view.findViewById(R.id.textview_subname)).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.textview_subname)).setText(data.mSubName);

        // The subname line is hidden first and shown again only when its value is not empty, so a
        // recycled row never keeps the subname line of an earlier item.
        if ( StringUtil.isEmpty(data.mSubName) == false){


            ( view.findViewById(R.id.textview_subname)).setVisibility(View.VISIBLE);

        }




    }



    private void TypeCheckBoxUpdate(View view,JDSCommonListItemData data){


        // Check rows always show the icon area; the next two steps reset it to the unchecked look
        // (lightgray3 background, tick hidden), so a recycled row that was checked does not stay
        // checked.
        view.findViewById(R.id.layout_icon).setVisibility(View.VISIBLE);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.view_icon_bg),view.getResources().getColor(R.color.color_lightgray3), view.getResources().getColor(R.color.color_lightgray3), UIUtil.CournerRadius(), 0, 0);


        view.findViewById(R.id.imageview_icon).setVisibility(View.GONE);

        // Only checked items switch the background to color0 and show the ico_check image.
        if (data.mIsChecked) {


            //選択状態

            UIUtil.ViewSetBackgroundDrawableCornerRadius(view.findViewById(R.id.view_icon_bg), view.getResources().getColor(R.color.color0), view.getResources().getColor(R.color.color0), UIUtil.CournerRadius(), 0, 0);


            view.findViewById(R.id.imageview_icon).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.imageview_icon)).setImageResource(R.drawable.ico_check);

        }



        ((TextView)view.findViewById(R.id.textview_name)).setText(data.mName);

        ( view.findViewById(R.id.textview_subname)).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.textview_subname)).setText(data.mSubName);

        if ( StringUtil.isEmpty(data.mSubName) == false){


            ( view.findViewById(R.id.textview_subname)).setVisibility(View.VISIBLE);

        }




    }


    private void TypeImageIconUpdate(View view,JDSCommonListItemData data){




        view.findViewById(R.id.layout_icon).setVisibility(View.VISIBLE);

        // Image rows hide the coloured background view and show the item's own drawable instead.
        view.findViewById(R.id.view_icon_bg).setVisibility(View.GONE);


        view.findViewById(R.id.imageview_icon).setVisibility(View.VISIBLE);
        ((ImageView)view.findViewById(R.id.imageview_icon)).setImageResource(data.mImageID);



        ((TextView)view.findViewById(R.id.textview_name)).setText(data.mName);

        ( view.findViewById(R.id.textview_subname)).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.textview_subname)).setText(data.mSubName);

        if ( StringUtil.isEmpty(data.mSubName) == false){


            ( view.findViewById(R.id.textview_subname)).setVisibility(View.VISIBLE);

        }




    }








}
