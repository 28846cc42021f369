/*
 * Supplies the global menu's items for a CommonActivity. menuList builds CustomData entries, each
 * with an icon, label, text colour, background and an optional action that opens another activity
 * through the held activity. Items come in four blocks distinguished by background drawable, and
 * one item depends on a boolean resource and on the activity. listMenuFromClassName lets callers
 * name a different manager class, builds it by reflection with the activity and returns its
 * menuList result, or null on a missing class or a caught reflection exception.
 */
package jp.draralor.kikaku.jorudanstyle.common.menu;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.event.EventActivity;
import jp.draralor.kikaku.jorudanstyle.activity.guide.GuideActivity;
import jp.draralor.kikaku.jorudanstyle.activity.hazardmap.HazardActivity;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.setting.SettingActivity;
import jp.draralor.kikaku.jorudanstyle.activity.special.SpecialGroupListActivity;
import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.activity.tos.TosActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomData;
import jp.draralor.kikaku.jorudanstyle.common.CustomDataAction;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class MenuManager implements MenuManagerInterface {

    /**
     * メニューを持つActivity
     */
    public CommonActivity activity;


    /**
     * コンストラクタ
     * @param commonActivity 対象のActivity
     */
    public MenuManager(CommonActivity commonActivity){
        // Each item's action reads this field when it is selected, not when the list is built, so
        // it must still be usable at that time.
        activity = commonActivity;
    }

    /**
     * メニューで表示するアイテムの一覧を取得する
     * @return メニューで表示するアイテム一覧
     */
    @Override
    public ArrayList<CustomData> menuList() {
        // A null activity yields null rather than an empty list, since the resource lookup and
        // every action below need it.
        if(activity == null){
            LogManager.e("this.activity == null");
            return null;
        }

        // With the optional transfer item the list has 14 entries, otherwise 13: 1 in block 0, 6
        // in block 1, 3 or 4 in block 2 and 3 in block 3, added in block order. The close item in
        // block 0 carries a null action.
        final ArrayList<CustomData> menuItems = new ArrayList<>();

        // ブロック0
        menuItems.add(new CustomData(R.drawable.ico_menu_close, R.string.menu_close_menu, R.color.color_white, R.drawable.global_menu_color_1, null));

        // ブロック1
        menuItems.add(new CustomData(R.drawable.ico_menu_home, R.string.menu_go_home, R.color.color_white, R.drawable.global_menu_color_2,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        // Every action calls CommonActivity's startActivity overload with a target
                        // class and passes false as the flag.
                        activity.startActivity(MainActivity.class, false);
                    }
                })
        );
        // All of block 1 shares the global_menu_color_2 background; each block has its own
        // drawable, and block 3 also switches the text colour to color_gray2.
        menuItems.add(new CustomData(R.drawable.ico_menu_star, R.string.menu_special, R.color.color_white, R.drawable.global_menu_color_2,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        activity.startActivity(SpecialGroupListActivity.class, false);
                    }
                })
        );
        menuItems.add(new CustomData(R.drawable.ico_menu_landmark, R.string.menu_landmark, R.color.color_white, R.drawable.global_menu_color_2,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        activity.startActivity(LandmarkActivity.class, false);
                    }
                })
        );
        menuItems.add(new CustomData(R.drawable.ico_menu_event, R.string.menu_event, R.color.color_white, R.drawable.global_menu_color_2,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        activity.startActivity(EventActivity.class, false);
                    }
                })
        );
        menuItems.add(new CustomData(R.drawable.ico_menu_map, R.string.menu_map, R.color.color_white, R.drawable.global_menu_color_2,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        activity.startActivity(MapActivity.class, false);
                    }
                })
        );
        menuItems.add(new CustomData(R.drawable.ico_menu_hazard, R.string.menu_hazard, R.color.color_white, R.drawable.global_menu_color_2,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        activity.startActivity(HazardActivity.class, false);
                    }
                })
        );

        // ブロック2
        menuItems.add(new CustomData(R.drawable.ico_menu_info, R.string.menu_info, R.color.color_white, R.drawable.global_menu_color_3,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        activity.startActivity(InfoActivity.class, false);
                    }
                }
        ));

        // The mail entry uses the hazard_mail icon and label resources rather than a menu_* label.
        menuItems.add(new CustomData(R.drawable.ico_hazard_mail, R.string.hazard_mail, R.color.color_white, R.drawable.global_menu_color_3,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        activity.startActivity(MailListActivity.class, false);
                    }
                }
        ));
        // The transfer entry exists only when the enable_noriake_touch boolean resource is true;
        // when it is absent, the entries after it shift up by one.
        if(activity.getResources().getBoolean(R.bool.enable_noriake_touch)) {
            // The ID stays 0, which is never a valid Android resource ID, unless the activity
            // reports a subtitle.
            int subTextId = 0;
            if(activity.hasNorikaeSubTitle()) {
                subTextId = R.string.menu_norikae_sub;
            }
            // This is the only item built with the six-argument CustomData constructor, which
            // takes the subtitle ID right after the label.
            menuItems.add(new CustomData(R.drawable.ico_menu_norikae, R.string.menu_norikae, subTextId, R.color.color_white, R.drawable.global_menu_color_3,
                    new CustomDataAction() {
                        @Override
                        public void OnSelectedItem() {
                            activity.startActivity(NorikaeTouchActivity.class, false);
                        }
                    }
            ));
        }

        // My spot follows the optional transfer item, so it is the third or fourth entry of block
        // 2.
        menuItems.add(new CustomData(R.drawable.ico_menu_myspot, R.string.menu_myspot, R.color.color_white, R.drawable.global_menu_color_3,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        activity.startActivity(MyspotActivity2.class, false);
                    }
                }
        ));

        // ブロック3
        menuItems.add(new CustomData(R.drawable.ico_menu_setting, R.string.menu_setting, R.color.color_gray2, R.drawable.global_menu_color_4,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        activity.startActivity(SettingActivity.class, false);
                    }
                }
        ));

        menuItems.add(new CustomData(R.drawable.ico_menu_usage, R.string.menu_usage, R.color.color_gray2, R.drawable.global_menu_color_4,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        activity.startActivity(GuideActivity.class, false);
                    }
                }
        ));
        menuItems.add(new CustomData(R.drawable.ico_menu_text, R.string.menu_kiyaku, R.color.color_gray2, R.drawable.global_menu_color_4,
                new CustomDataAction() {
                    @Override
                    public void OnSelectedItem() {
                        activity.startActivity(TosActivity.class, false);
                    }
                }
        ));
        return menuItems;
    }

    /**
     * 指定したマネージャークラス名からインスタンスを作成し、menuList()メソッドを実行する。
     * @param className マネージャークラスの名前
     * @param activity 対象のActivity
     * @return menuList()メソッドの実行結果、もしくはnull
     */
    public static ArrayList<CustomData> listMenuFromClassName(String className, CommonActivity activity){

        // クラス名をもとにインスタンスを作成
        final Class<?> clazz = CommonUtil.getClassFromName(className);
        // Returns null before any reflection when the name does not resolve; this is logged at
        // error level.
        if(clazz == null){
            LogManager.e("clazz == null");
            return null;
        }

        // Stays null unless invoke completes, so null covers a caught reflection exception as well
        // as menuList's own null result.
        ArrayList<CustomData> result = null;
        try {
            // 取得したクラスからインスタンスを作成
            final Constructor<?> constructor = clazz.getConstructor(CommonActivity.class);
            final Object obj = constructor.newInstance(activity);

            // インスタンスからメニュー一覧取得メソッドを実行
            final Method method = clazz.getMethod("menuList");
            final Object _result = method.invoke(obj);
            // The cast checks only that the result is an ArrayList or null; element types are
            // erased, so wrong element types would surface only when elements are read.
            result = (ArrayList<CustomData>)_result;

        } catch (InvocationTargetException e) {
            // Exceptions thrown inside menuList arrive wrapped in InvocationTargetException and
            // are only printed.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return result;
    }
}
