/*
 * Wires the top screen's buttons to the screens they open, and offers a reflective way to build a
 * button manager from a class name. setup looks up each button in the activity's view hierarchy,
 * so the activity's layout must be in place before it runs. Each click then starts another
 * activity, either through CommonActivity or through an explicit Intent. setupFromClassName finds
 * a class by name, builds it with the activity and calls its setup, so any class with those public
 * members can take this role.
 */
package jp.draralor.kikaku.jorudanstyle.common.mainbutton;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.disaster.DisasterInfoNoticeActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.hazardmap.HazardActivity;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 *
 * メインボタン関連管理クラス
 *
 */

public class MainButtonManager implements MainButtonManagerInterface {

    /**
     * Set by the constructor and read by every click listener; the listeners reach it through the
     * enclosing instance, so they use whatever it holds at click time.
     */
    public CommonActivity activity;



    //---

    public MainButtonManager(CommonActivity _activity) {

        super();


        activity = _activity;




    }


    @Override
    public void setup() {

        // The constructor stores its argument without checking it, so a null activity is caught
        // here and no button gets wired.
        if (activity == null){

            LogManager.e("this.activity == null");

            return;
        }



        //--- イベントボタン

        ImageButton btn_event = (ImageButton)activity.findViewById(R.id.top_event_button);

        // Most buttons simply start a fixed activity through CommonActivity's two-argument
        // startActivity, passing true.
        btn_event.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.startActivity(EventActivity.class, true);

            }

        });

        //--- 周辺ボタン

        ImageButton btn_map = (ImageButton)activity.findViewById(R.id.top_map_button);

        btn_map.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.startActivity(MapActivity.class, true);

            }

        });

        //--- ハザードボタン

        ImageButton btn_hazard = (ImageButton)activity.findViewById(R.id.top_hazard_button);

        btn_hazard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.startActivity(HazardActivity.class, true);

            }

        });

        //--- ランドマークボタン


        ImageButton btn_landmark = (ImageButton)activity.findViewById(R.id.top_landmark_button);

        btn_landmark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.startActivity(LandmarkActivity.class, true);

            }

        });

        //--- お知らせボタン

        ImageButton btn_info = (ImageButton)activity.findViewById(R.id.top_info_button);

        btn_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.startActivity(InfoActivity.class, true);

            }

        });

        //--- 乗換ボタン


        ImageButton btn_norikae = (ImageButton)activity.findViewById(R.id.top_norikae_button);

        btn_norikae.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The transfer button opens MyspotActivity2 unless the enable_noriake_touch
                // boolean resource is true, in which case it opens NorikaeTouchActivity; the
                // resource is read on each click.
                Class<?> cls = MyspotActivity2.class;
                if (activity.getResources().getBoolean(R.bool.enable_noriake_touch)){

                    cls =  NorikaeTouchActivity.class;
                }


                activity.startActivity(cls, true);

            }

        });

        ((TextView)activity.findViewById(R.id.TextViewNorikaeMain)).setVisibility(View.VISIBLE);
        ((TextView)activity.findViewById(R.id.TextViewNorikaeMain2)).setVisibility(View.GONE);
        ((TextView)activity.findViewById(R.id.TextViewNorikaeSub)).setVisibility(View.GONE);
        // The main transfer label is always shown and the two alternates hidden; when the request
        // language is English, both main labels get text size 11, which setTextSize(float) reads
        // as sp.
        if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)){

            ((TextView)activity.findViewById(R.id.TextViewNorikaeMain)).setTextSize(11.0f);
            ((TextView)activity.findViewById(R.id.TextViewNorikaeMain2)).setTextSize(11.0f);
        }


        //--- 特集ボタン

        ImageButton btn_special = (ImageButton)activity.findViewById(R.id.top_special_button);

        btn_special.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This cast requires the hosting activity to be a MainActivity; with any other
                // CommonActivity the click throws ClassCastException.
                MainActivity mainActivity = (MainActivity)activity;

                // Without a last item id in spStore there is no group to show, so the click only
                // logs.
                if (mainActivity.spStore.lastItemID == null) {

                    LogManager.e("spStore.lastItemID == null");
                    return;
                }

                Intent intent = new Intent( activity, SpecialListActivity.class );

                // SpecialListActivity receives the group under the extra key GROUP_ID.
                intent.putExtra("GROUP_ID", mainActivity.spStore.lastItemID);

                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

                // With CLEAR_TOP and SINGLE_TOP together, if a SpecialListActivity already exists
                // in the task, the activities above it are finished and it receives the intent in
                // onNewIntent instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                activity.startActivity( intent );

                // Called right after startActivity so the new screen slides in from the right.
                activity.overridePendingTransition( R.animator.slide_in_right, R.animator.slide_out_left );



            }

        });

        //--- 災害ボタン



        Button btn_disaster = (Button)activity.findViewById(R.id.top_disaster_button);

        // Unlike the other buttons this view is cast to a plain Button, so the view with this id
        // has to be a Button.
        btn_disaster.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.startActivity(DisasterInfoNoticeActivity.class, true);

            }

        });


    }


    /**
     * Returns false only when CommonUtil.getClassFromName yields null; the class needs a public
     * constructor taking CommonActivity and a public no-argument setup method.
     */
    public static boolean setupFromClassName(String className,CommonActivity activity){

        Class<?> clazz = CommonUtil.getClassFromName(className);

        if (clazz == null){

            LogManager.i("clazz == null");

            return false;

        } else{


            try {

                Class<?>[] paramTypes = { CommonActivity.class };

                // getConstructor finds only public constructors whose parameter types match
                // exactly.
                Constructor<?> c = clazz.getConstructor(paramTypes);
                Object obj = c.newInstance(activity);

                Method m = clazz.getMethod("setup");
                // Exceptions thrown inside the constructor or inside setup arrive wrapped as
                // InvocationTargetException.
                m.invoke(obj);


            } catch (InvocationTargetException e) {

                e.printStackTrace();

            } catch (IllegalAccessException e) {

                e.printStackTrace();

            } catch (InstantiationException e) {

                e.printStackTrace();

            } catch (NoSuchMethodException e) {

                e.printStackTrace();

            }

            // Also reached after any caught exception, so true means the class was found, not that
            // setup completed.
            return  true;

        }

    }



}
