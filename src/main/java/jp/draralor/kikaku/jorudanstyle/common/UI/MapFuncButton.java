/*
 * Drives a map button through the cycle NONE, POSITION, ROTATE and back to NONE. Each tap on the
 * view with ID imagebutton_mapfunc advances one step, and a tap on the map returns to NONE.
 * setState swaps the button image and runs an entry action: NONE turns the camera back to bearing
 * 0, and POSITION moves it to the latest location clipped by the activity. Callers pass location
 * and heading through update, which recenters the camera in POSITION and also rotates it in
 * ROTATE. init must run first because it stores the map used by every camera call, and the view's
 * context must be a CommonActivity.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

public class MapFuncButton extends ImageButton {

    public enum STATE {
        NONE,
        POSITION,
        ROTATE,
    }

    // メンバ変数

    private GoogleMap mMap;
    private STATE mState;

    // コンストラクタ

    public MapFuncButton(Context context) {
        super(context);
    }

    public MapFuncButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 初期化処理

    public void init(GoogleMap map) {
        mMap = map;

        // Google Map標準のコンパスマークは表示しない
        mMap.getUiSettings().setCompassEnabled(false);

        // マップタッチイベント
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // MAP をクリックしたら通常状態に戻す
                setState(STATE.NONE);
            }
        });

        // Entering NONE here also animates the camera to bearing 0 when the map is first set up.
        setState(STATE.NONE);

        // The cast throws ClassCastException if the context is not a CommonActivity; the null
        // check only covers a null context.
        CommonActivity activity = (CommonActivity)getContext();
        if (activity != null) {
            ImageButton button = (ImageButton) activity.findViewById(R.id.imagebutton_mapfunc);
            if (button != null) {
                // ボタンタッチイベント
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        click();
                    }
                });
            }
        }
    }

    public void setState(STATE state) {
        // mState is stored before the lookup, so the state still changes when the button is not
        // found, but the image and entry action are then skipped.
        mState = state;

        CommonActivity activity = (CommonActivity)getContext();
        if (activity != null) {
            ImageButton button = (ImageButton)activity.findViewById(R.id.imagebutton_mapfunc);
            if (button != null) {
                // Any state other than POSITION or ROTATE keeps the default image.
                int resID = R.drawable.mapfunc_button_none;
                if (state == STATE.POSITION) {
                    resID = R.drawable.mapfunc_button_pos;
                }
                if (state == STATE.ROTATE) {
                    resID = R.drawable.mapfunc_button_compass;
                }
                button.setImageResource(resID);

                if (state == STATE.NONE) {
                    setStateNone();
                } else if (state == STATE.POSITION) {
                    setStatePosition();
                } else if (state == STATE.ROTATE) {
                    setStateRotate();
                }
            }
        }
    }

    public STATE getState() {
        return mState;
    }

    // モード毎の固有処理

    private void setStateNone() {
        CommonActivity activity = (CommonActivity)getContext();
        if (activity != null) {
            // まっすぐに戻す
            activity.rotateCamera(mMap, true, 0f);
        }
    }

    private void setStatePosition() {
        CommonActivity activity = (CommonActivity)getContext();
        if (activity != null) {
            // When clipLimitedArea returns null, only a toast is shown and the state stays
            // POSITION.
            WGSLatLon clipped = activity.clipLimitedArea(activity.getLatestWGS());
            if (clipped != null) {
                // 現在地へ移動する
                activity.moveCamera(mMap, true, new WGSLatLon(clipped.Lat, clipped.Lon));
            } else {
                Toast.makeText(activity, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Entering ROTATE does nothing by itself; the camera turns only on later update calls.
     */
    private void setStateRotate() {
    }

    /**
     * Each state maps to the next one: NONE goes to POSITION, POSITION to ROTATE and ROTATE to
     * NONE.
     */
    private void click() {
        if (mState == STATE.NONE) {
            clickNone();
        } else if (mState == STATE.POSITION) {
            clickPosition();
        } else if (mState == STATE.ROTATE) {
            clickRotate();
        }
    }

    private void clickNone() {
        setState(STATE.POSITION);
    }

    private void clickPosition() {
        setState(STATE.ROTATE);
    }

    private void clickRotate() {
        setState(STATE.NONE);
    }

    // 外的要因による処理

    public void update(WGSLatLon location, float direction) {
        // In NONE the location and heading are ignored, so the camera stays wherever the user left
        // it.
        if (mState == STATE.NONE) {
            updateNone(location, direction);
        } else if (mState == STATE.POSITION) {
            updatePosition(location, direction);
        } else if (mState == STATE.ROTATE) {
            // ROTATE recenters first and then rotates, so it follows the location as POSITION does
            // and also applies the heading.
            updatePosition(location, direction);
            updateRotate(location, direction);
        }
    }

    private void updateNone(WGSLatLon location, float direction) {
        // すべきことはなし
    }

    private void updatePosition(WGSLatLon location, float direction) {
        LogManager.d("");

        CommonActivity activity = (CommonActivity)getContext();
        if (activity != null) {
            activity.moveCamera(mMap, true, location);
        }
    }

    private void updateRotate(WGSLatLon location, float direction) {
        LogManager.d("");

        CommonActivity activity = (CommonActivity)getContext();
        if (activity != null) {
            activity.rotateCamera(mMap, true, direction);
        }
    }
}
