/*
 * Static Android view helpers: they build rounded-rectangle or oval backgrounds that change with
 * press state, briefly disable a view, enable or disable a whole view tree, find child views, read
 * EditText content, and replace EditText text without firing its listeners. Both background
 * builders follow the same path: they make a normal drawable and a pressed drawable, register them
 * on a StateListDrawable, and apply it through ViewSetBackgroundDrawable. EditTextSetText depends
 * on the order remove listeners, set text, re-add listeners.
 */
package jp.draralor.kikaku.jorudanstyle.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class UIUtil {
    /**
     * Delay in milliseconds before ViewSetDisableTime re-enables the view.
     */
    private static final long VIEW_DISABLE_TIME = 1000;

    /**
     * Corner bit flags that callers combine with |; RECT_CORNER_ALL is 0x0F. Note that bottom-left
     * is 0x04 and bottom-right is 0x08.
     */
    public static final int RECT_CORNER_TOP_LEFT = 0x01;
    public static final int RECT_CORNER_TOP_RIGHT = 0x02;
    public static final int RECT_CORNER_BOTTOM_RIGHT = 0x08;
    public static final int RECT_CORNER_BOTTOM_LEFT = 0x04;
    public static final int RECT_CORNER_ALL = RECT_CORNER_TOP_LEFT + RECT_CORNER_TOP_RIGHT + RECT_CORNER_BOTTOM_LEFT + RECT_CORNER_BOTTOM_RIGHT;

    /**
     * Plain radius values with no density scaling, passed straight to the corner-radius helpers.
     */
    static public float CournerRadius() {
        return 15;
    }

    static public float CournerRadiusLarge() {
        return 50;
    }



    static public void ViewSetBackgroundDrawable(View v, Drawable drawable) {
        // A null view is ignored, so the builders below can be called before a view exists.
        if (v != null) {
            v.setBackground(drawable);
        }
    }

    /**
     * colorNormal fills the unpressed, unselected state. colorPressed fills the pressed state and the
     * selected state. A stroke is drawn only when strokewidth > 0.
     */
    static public void ViewSetBackgroundDrawableCornerRadius(View v, int colorNormal, int colorPressed, int CornerType, float radius, int strokewidth, int strokeColor) {

        // GradientDrawable takes eight values as x/y pairs in the order top-left, top-right,
        // bottom-right, bottom-left, and each flagged corner sets both values of its pair. For
        // example, TOP_LEFT | TOP_RIGHT (0x03) fills indexes 0-3 with radius and leaves 4-7 at 0.
        final float[] radiusList = new float[8];
        for (int i = 0; i < 8; i++) {
            radiusList[i] = 0.0f;
        }
        if (0 < (CornerType & RECT_CORNER_TOP_LEFT)) {
            radiusList[0] = radius;
            radiusList[1] = radius;
        }
        if (0 < (CornerType & RECT_CORNER_TOP_RIGHT)) {
            radiusList[2] = radius;
            radiusList[3] = radius;
        }
        if (0 < (CornerType & RECT_CORNER_BOTTOM_RIGHT)) {
            radiusList[4] = radius;
            radiusList[5] = radius;
        }
        if (0 < (CornerType & RECT_CORNER_BOTTOM_LEFT)) {
            radiusList[6] = radius;
            radiusList[7] = radius;
        }


        GradientDrawable defaultGradient = new GradientDrawable();
        defaultGradient.setColor(colorNormal);
        defaultGradient.setCornerRadii(radiusList);
        if (strokewidth > 0) {
            defaultGradient.setStroke(strokewidth, strokeColor);
        }

        GradientDrawable pressedGradient = new GradientDrawable();
        pressedGradient.setColor(colorPressed);
        pressedGradient.setCornerRadii(radiusList);
        if (strokewidth > 0) {
            pressedGradient.setStroke(strokewidth, strokeColor);
        }

        // StateListDrawable uses the first entry whose states match. Neither pressed nor selected
        // shows the normal color; pressed shows the pressed color whether or not the view is
        // selected; selected but not pressed also shows the pressed color.
        StateListDrawable drawableList = new StateListDrawable();
        drawableList.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, defaultGradient);
        drawableList.addState(new int[]{android.R.attr.state_pressed}, pressedGradient);
        drawableList.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_selected}, pressedGradient);

        ViewSetBackgroundDrawable(v, drawableList);
    }

    static public void ViewSetBackgroundDrawableCornerRadius(View v, int colorNormal, int colorPressed, float radius, int strokewidth, int strokeColor) {
        // Shorthand that rounds all four corners.
        ViewSetBackgroundDrawableCornerRadius(v, colorNormal, colorPressed, RECT_CORNER_ALL, radius, strokewidth, strokeColor);
    }

    static public void ViewSetBackgroundDrawableOval(View v, int colorNormal, int colorPressed) {
        // Same state scheme as the corner-radius builder, but with oval shapes and no stroke.
        ShapeDrawable shapeDefault = new ShapeDrawable();
        shapeDefault.setShape(new OvalShape());
        shapeDefault.getPaint().setColor(colorNormal);

        ShapeDrawable shapeTap = new ShapeDrawable();
        shapeTap.setShape(new OvalShape());
        shapeTap.getPaint().setColor(colorPressed);

        StateListDrawable drawableList = new StateListDrawable();
        drawableList.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, shapeDefault);
        drawableList.addState(new int[]{android.R.attr.state_pressed}, shapeTap);
        drawableList.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_selected}, shapeTap);

        ViewSetBackgroundDrawable(v, drawableList);
    }

    static public void ViewSetDisableTime(View view) {
        if(view == null)
            return;

        // The view is re-enabled by a Handler on the calling thread's Looper, so the call must
        // come from a thread that has one, such as the UI thread. Calling again within the delay
        // schedules a second re-enable, but the earlier one still fires first.
        view.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, VIEW_DISABLE_TIME);
    }


    static public void ViewGroupSetEnabledRecursive(ViewGroup group , boolean enabled) {
        if(group == null) {
            return;
        }

        // The group itself and every descendant get the same state. Nested groups recurse; leaf
        // views are set directly.
        group.setEnabled(enabled);

        int childer = group.getChildCount();

        for(int i=0; i < childer; i++) {
            View cld =  group.getChildAt(i);
            if(cld instanceof ViewGroup) {
                ViewGroupSetEnabledRecursive((ViewGroup)cld, enabled);
            } else {
                cld.setEnabled(enabled);
            }
        }
    }


    static public View ViewInstanceOfChild(View parent, Class clazz) {
        View view = null;

        // parent must be a ViewGroup or this cast throws. Only direct children are checked, and
        // only an exact class match counts, so subclasses do not match. When several children
        // match, the last one wins; null means none matched.
        ViewGroup parentGroup = (ViewGroup) parent;

        for (int i = 0; i < parentGroup.getChildCount(); i++) {
            View child = parentGroup.getChildAt(i);
            if(child.getClass() == clazz) {
                view = child;
            }
        }
        return view;
    }

    static public View ViewFindViewByID(Activity activityOrNull, Fragment fragmentOrNull , int id) {
        View rtn = null;
        if( activityOrNull != null) {
            rtn = activityOrNull.findViewById(id);
        }
        // When both an activity and a fragment are given, the fragment's result replaces the
        // activity's. The fragment must already have its view, because getView() is dereferenced
        // here.
        if( fragmentOrNull != null) {
            rtn = fragmentOrNull.getView().findViewById(id);
        }
        return rtn;
    }

    static public String firstURL(TextView tv) {
        String rtn = "";
        if (tv != null) {
            URLSpan[] spans =  tv.getUrls();

            // Returns the first URL span's target, or "" when the view is null or holds no URLs.
            if (spans != null && spans.length > 0)
                rtn = spans[0].getURL();
        }
        return rtn;
    }


    static public void EditTextSetListener(EditText edit, EditText.OnEditorActionListener editorLsitener, TextWatcher watch) {
        edit.setOnEditorActionListener(editorLsitener);
        edit.addTextChangedListener(watch);
    }

    static public void EditTextRemoveListener(EditText edit, TextWatcher watch) {
        edit.setOnEditorActionListener(null);
        edit.removeTextChangedListener(watch);
    }


    static public String EditText2String(EditText edit) {
        // Assumes the editor's text is a SpannableStringBuilder; any other Editable makes the cast
        // throw.
        SpannableStringBuilder editText = (SpannableStringBuilder)edit.getText();
        return editText.toString();
    }

    static public String EditTextEditable2String(Editable edit) {
        SpannableStringBuilder editText = (SpannableStringBuilder)edit;
        return editText.toString();
    }

    static public void EditTextSetText(EditText edit, EditText.OnEditorActionListener editorLsitener, TextWatcher watch , String text) {
        // Detaching the listeners first keeps setText from reaching the watcher or editor
        // listener; they are then attached again.
        EditTextRemoveListener(edit, watch);
        edit.setText(text);
        EditTextSetListener(edit, editorLsitener, watch);
    }

}
