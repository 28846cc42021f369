/*
 * Serves as the base for menu managers tied to a MenuFragment2 dialog: a manager class is named by
 * string, built by reflection with the fragment, and its setup() is run. Its protected text-menu
 * helpers share one counter. TextMenuInit resets it, and the *Current getters look up the frame,
 * button or image at the counter's index among ten fixed view IDs in the fragment's dialog.
 * TextMenuCountIncrement moves to the next slot, and TextMenuButtonSetupComplete finally makes the
 * used rows and buttons visible.
 */
package jp.draralor.kikaku.jorudanstyle.common.menu;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.menu.MenuFragment2;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * マネージャーの基底クラス
 *
 */
public class Menu2Manager implements Menu2ManagerInterface {

    /**
     * 対象のFragment
     */
    public MenuFragment2 mFragment;

    /**
     * コンストラクタで対象のFragmentを受け取る
     *
     * @param fragment 対象のFragment
     */
    public Menu2Manager(MenuFragment2 fragment) {
        // Every view lookup below goes through this fragment's dialog, so it must not be null when
        // the helpers run.
        mFragment = fragment;
    }

    /**
     * Does nothing here; setupFromClassName calls setup on the instance it builds, so the named
     * class's override is what runs.
     */
    @Override
    public void setup() {

    }

    /**
     * 指定したマネージャークラス名からインスタンスを作成しセットアップ処理を行う
     *
     * @param className マネージャー名
     * @param fragment  対象のFragment
     * @return クラスが取得できたらtrue
     */
    public static boolean setupFromClassName(String className, MenuFragment2 fragment) {

        // クラス名をもとにインスタンスを作成
        final Class<?> clazz = CommonUtil.getClassFromName(className);
        // An unresolved name is the only case that returns false; it is logged at info level.
        if(clazz == null){
            LogManager.i("clazz == null");
            return false;
        }

        // The named class needs a public constructor taking exactly a MenuFragment2 and a public
        // no-argument setup, which may be inherited from this class.
        try {
            // 取得したクラスからインスタンスを作成
            final Constructor<?> constructor = clazz.getConstructor(MenuFragment2.class);
            final Object obj = constructor.newInstance(fragment);

            // インスタンスからセットアップメソッドを取得し実行
            final Method method = clazz.getMethod("setup");
            method.invoke(obj);

        } catch (InvocationTargetException e) {
            // Exceptions from inside setup arrive wrapped here and are only printed.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Reached after success or after any caught reflection exception, so true means only that
        // the class name was resolved.
        return true;
    }


    /// /////////////////////////
    /// ユーティリティメソッド
    /// /////////////////////////
    /**
     * テキストメニューボタンの作成カウンタ
     */
    private int mTextMenuCount;

    /**
     * テキストメニューボタンの初期化処理
     */
    protected void TextMenuInit() {
        // カウンタの初期化
        mTextMenuCount = 0;
    }

    /**
     * テキストメニューの作成カウンタのインクリメントを行う
     */
    protected void TextMenuCountIncrement() {
        // No upper bound is enforced, but the lookups below accept only indexes 0 to 9, so at most
        // nine increments may follow TextMenuInit.
        mTextMenuCount++;
    }

    /**
     * 現在のテキストメニューボタン枠Viewの取得処理
     */
    protected FrameLayout TextMenuFrameCurrent() {
        // Reads the counter without changing it, so the frame, button and image getters called
        // between increments all refer to the same slot.
        return ButtonTextMenuFrame(mTextMenuCount);
    }

    /**
     * 現在のテキストメニューボタンViewの取得処理
     */
    protected Button TextMenuButtonCurrent() {
        return ButtonTextMenuButton(mTextMenuCount);
    }

    /**
     * 現在のテキストメニューのImageViewの取得処理
     */
    protected ImageView TextMenuImageViewCurrent() {
        return ButtonTextMenuImageView(mTextMenuCount);
    }

    /**
     * テキストメニューのボタン枠作成処理
     *
     * @param no 作成処理を行うボタンのテキストビューのナンバー
     */
    private FrameLayout ButtonTextMenuFrame(int no) {
        // リソースIDの定義
        final int resID[] = {
                R.id.textmenu_frame1, R.id.textmenu_frame2,
                R.id.textmenu_frame3, R.id.textmenu_frame4,
                R.id.textmenu_frame5, R.id.textmenu_frame6,
                R.id.textmenu_frame7, R.id.textmenu_frame8,
                R.id.textmenu_frame9, R.id.textmenu_frame10,
        };

        // TextMenuFrameを取得し、返却
        final FrameLayout layout = (FrameLayout) mFragment.getDialog().findViewById(resID[no]);
        // Slot no maps to the ID numbered no+1, so slot 0 gives textmenu_frame1; the dialog
        // returns null if its layout lacks that ID.
        return layout;
    }

    /**
     * テキストメニューのボタン作成処理
     *
     * @param no 作成処理を行うボタンのテキストビューのナンバー
     */
    private Button ButtonTextMenuButton(int no) {
        // リソースIDの定義
        final int resID[] = {
                R.id.textmenu_button1, R.id.textmenu_button2,
                R.id.textmenu_button3, R.id.textmenu_button4,
                R.id.textmenu_button5, R.id.textmenu_button6,
                R.id.textmenu_button7, R.id.textmenu_button8,
                R.id.textmenu_button9, R.id.textmenu_button10,
        };

        // TextMenuButtonを取得し、返却
        final Button button = (Button) mFragment.getDialog().findViewById(resID[no]);
        // Same slot mapping as the frame lookup, so slot 9 gives textmenu_button10 and slot 10
        // throws ArrayIndexOutOfBoundsException.
        return button;
    }


    /**
     * テキストメニューのImageView処理
     *
     * @param no 作成処理を行うボタンのテキストビューのナンバー
     */
    private ImageView ButtonTextMenuImageView(int no) {
        // リソースIDの定義
        final int resID[] = {
                R.id.textmenu_image1, R.id.textmenu_image2,
                R.id.textmenu_image3, R.id.textmenu_image4,
                R.id.textmenu_image5, R.id.textmenu_image6,
                R.id.textmenu_image7, R.id.textmenu_image8,
                R.id.textmenu_image9, R.id.textmenu_image10,
        };

        // TextMenuImageViewを取得し、返却
        final ImageView view = (ImageView) mFragment.getDialog().findViewById(resID[no]);
        // Nothing in this class makes these image views visible; TextMenuButtonSetupComplete shows
        // only frames and buttons.
        return view;
    }

    /**
     * テキストメニューのボタン作成完了処理
     */
    protected void TextMenuButtonSetupComplete(){
        // リソースIDの定義
        final int spaceID[] = {
                R.id.space_1, R.id.space_2, R.id.space_3, R.id.space_4, R.id.space_5,
        };
        // Each of the five rows holds two button slots, which matches the ten slots of the lookups
        // above.
        final int layoutID[] = {
                R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5,
        };

        // 必要なスペース数を計算し、配置、レイアウトを表示する
        final int rowMax = (mTextMenuCount / 2) + 1;

        // The counter is the index of the last used slot, and slots are grouped two per row. For
        // example, counter 3 (slots 0–3) gives rowMax 3/2+1 = 2, so rows 1 and 2 are shown, while
        // counter 4 gives 3 rows, the third holding one button.
        for(int i = 0; i < rowMax; i++){
            mFragment.getDialog().findViewById(spaceID[i]).setVisibility(View.VISIBLE);
            mFragment.getDialog().findViewById(layoutID[i]).setVisibility(View.VISIBLE);
        }

        // 対象となるテキストビューの表示処理
        for(int i = 0; i <= mTextMenuCount; i++){
            // Slots past the counter, and all image views, keep the visibility they already had.
            ButtonTextMenuFrame(i).setVisibility(View.VISIBLE);
            ButtonTextMenuButton(i).setVisibility(View.VISIBLE);
        }
    }
}
