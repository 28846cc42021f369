/*
 * Full-screen viewer that loads the image named by the "URL" extra through JDSImageManager and
 * shows it in a WebView with pinch zoom. A worker thread turns the bitmap into a base64 PNG data
 * URI. A progress dialog covers the load, and a null bitmap, an encoding failure or a dialog that
 * is no longer showing ends the activity. A toolbar is toggled by taps: a down event schedules a
 * delayed fade, and a move of the ignore distance or more cancels it. The fade runs through the
 * ToolbarState machine, whose animated states settle into Visible or Invisible when it ends.
 * toolbarState, nextState and runnable are shared by the touch handler, the delayed runnable and
 * the animation listener.
 */
package jp.draralor.kikaku.jorudanstyle.common.UI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

public class ImageViewerActivity extends CommonActivity implements Animation.AnimationListener {

    /**
     * Created and shown in onCreate before the load starts, and read in the load callbacks; it
     * stays null when no URL was passed.
     */
    JDSProgressDialog dialog;

    /**
     * AnimIn and AnimOut mark a fade in progress; Unknown is used only by nextState to mean no
     * toggle is pending.
     */
    enum ToolbarState {
        Visible,
        Invisible,
        AnimIn,
        AnimOut,
        Unknown
    }

    /**
     * Starts as Visible, so the setToolbarState(Visible) call in onCreate changes nothing and the
     * toolbar begins as laid out.
     */
    ToolbarState toolbarState = ToolbarState.Visible;

    /**
     * Fade length in milliseconds.
     */
    static long _animationDuration = 300;
    /**
     * Raw pixel movement between two consecutive move events at or above which a pending toggle is
     * cancelled as a drag.
     */
    static private final float _ignoreMoveDistance =7.0f;
    /**
     * Wait in milliseconds between a touch down and the toggle, which gives a drag time to cancel
     * it.
     */
    private static long _animDelay = 150;

    /**
     * Last raw touch position, updated on down and on every move, so distance is measured per
     * event rather than from the down point.
     */
    private float movePosOldX = -1.0f;
    private float movePosOldY = -1.0f;

    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * The state the pending runnable will apply; Unknown means nothing is scheduled, and
     * setToolbarAnimDelayed relies on this to refuse a second schedule.
     */
    private ToolbarState nextState = ToolbarState.Unknown;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.common_activity_imageviewer);

        setToolbarState(ToolbarState.Visible);

        // get extras
        Intent intent = getIntent();
        String imageURL = intent.getExtras().getString("URL");

        // Without a URL the activity stays open with its bare layout, and no dialog or load is
        // started.
        if (imageURL == null) {
            LogManager.e("imageURL == null");
            // in case of not 'imageURL' argument
        } else {
            // init
            final WebView webView = (WebView) findViewById(R.id.WebView);
            // A blank black page is shown while the image loads.
            String html = "<html><body bgcolor=\"#000000\"></body></html>";

            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");

            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load navigations itself instead of handing
                    // them to another app.
                    return false;
                }
            };
            webView.setWebViewClient(webViewClient);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // A wide viewport with overview mode fits the page to the screen at first, and
            // built-in zoom enables pinch zoom while the on-screen zoom buttons are hidden further
            // down.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);

            webView.setLongClickable(false);
            // Consuming long clicks stops the WebView's own long-press handling.
            webView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            webView.getSettings().setDisplayZoomControls(false);

            // show dialog
            dialog = new JDSProgressDialog(this, true);
            dialog.show();

            JDSImageManagerListener listener = new JDSImageManagerListener(){
                @Override
                public void OnLoadFinished(Bitmap bitmap) {
                    // A failed load closes the viewer, and the dialog is dismissed first so it
                    // doesn't outlive the activity.
                    if (bitmap == null) {
                        dialog.dismissIfNeed();
                        finish();
                    } else {
                        setBitmapToWebView(bitmap);
                    }
                }
            };
            JDSImageManager manager = JDSImageManager.getInstance();
            manager.LoadAsync(imageURL, listener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /////////////////////////////////////////////////////////////////////
    // tool bar
    /////////////////////////////////////////////////////////////////////
    public void setToolbarState(ToolbarState state) {
        // Asking for the current state does nothing, so a fade is never restarted by asking for it
        // again.
        if (state != toolbarState) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.toolbar);
            AlphaAnimation animation;

            // Stored before the animation starts, so onAnimationEnd sees AnimIn or AnimOut and can
            // move to the matching resting state.
            toolbarState = state;

            switch (state) {
                case AnimIn:
                    animation = new AlphaAnimation(0.0f, 1.0f);
                    setToolbarAnimCommonParam(animation);
                    ll.startAnimation(animation);
                    break;

                case AnimOut:
                    animation = new AlphaAnimation(1.0f, 0.0f);
                    setToolbarAnimCommonParam(animation);
                    ll.startAnimation(animation);
                    break;

                case Visible:
                    ll.setVisibility(View.VISIBLE);
                    break;

                case Invisible:
                    ll.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;
            }
        }
    }
    public void setToolbarAnimCommonParam(AlphaAnimation animation){

        if (animation != null) {
            animation.setDuration(_animationDuration);
            // fillAfter keeps the final alpha once the fade ends, and the listener drives the
            // switch to the resting state.
            animation.setFillAfter(true);
            animation.setAnimationListener(this);
        }
    }

    /////////////////////////////////////////////////////////////////////
    // AnimationListener
    /////////////////////////////////////////////////////////////////////
    @Override
    public void onAnimationEnd(Animation animation) {
        // Moving to a resting state passes the inequality check in setToolbarState, so the
        // visibility is actually applied.
        if (toolbarState == ToolbarState.AnimIn) {
            setToolbarState(ToolbarState.Visible);
        } else if (toolbarState == ToolbarState.AnimOut) {
            setToolbarState(ToolbarState.Invisible);
        }
    }
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    /////////////////////////////////////////////////////////////////////
    // touch event
    /////////////////////////////////////////////////////////////////////
    public void onTouchWebView(MotionEvent event) {
        float movePosNowX;
        float movePosNowY;
        int distanceX;
        int distanceY;

        // Masking keeps only the action code, dropping the pointer-index bits.
        switch (event.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // DOWN
                movePosOldX = event.getRawX();
                movePosOldY = event.getRawY();

                // A tap flips the toolbar, fading out when it is visible and in when it is hidden;
                // a touch during a fade schedules nothing.
                if (toolbarState == ToolbarState.Visible) {
                    setToolbarAnimDelayed(ToolbarState.AnimOut, _animDelay);
                } else if (toolbarState == ToolbarState.Invisible) {
                    setToolbarAnimDelayed(ToolbarState.AnimIn, _animDelay);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // MOVE
                if (handler != null) {
                    movePosNowX = event.getRawX();
                    movePosNowY = event.getRawY();
                    // The cast truncates: a 7.9 px move becomes 7 and cancels, while 6.9 becomes 6
                    // and does not.
                    distanceX = (int)Math.abs(movePosOldX - movePosNowX);
                    distanceY = (int)Math.abs(movePosOldY - movePosNowY);
                    movePosOldX = movePosNowX;
                    movePosOldY = movePosNowY;

                    if (distanceX >= _ignoreMoveDistance || distanceY >= _ignoreMoveDistance) {
                        nextState = ToolbarState.Unknown;
                        // Cancels the pending toggle so dragging or zooming the image doesn't flip
                        // the toolbar; resetting nextState to Unknown lets the next down schedule
                        // again.
                        handler.removeCallbacks(runnable);
                    }
                }
                break;

            default:
                break;
        }
    }

    // delay
    private void setToolbarAnimDelayed(ToolbarState newState, long delay) {
        // Only one toggle can be pending, so a second request made before it runs is dropped.
        if (nextState == ToolbarState.Unknown) {
            nextState = newState;
            runnable = new Runnable() {
                @Override
                public void run() {
                    // nextState is read when the runnable runs and then cleared, so later downs
                    // can schedule again.
                    setToolbarState(nextState);
                    nextState = ToolbarState.Unknown;
                    handler.removeCallbacks(runnable);
                }
            };
            handler.postDelayed(runnable, delay);
        }
    }

    /////////////////////////////////////////////////////////////////////
    // bitmap
    /////////////////////////////////////////////////////////////////////
    @SuppressLint("NewApi")
    private void setBitmapToWebView(final Bitmap bitmap) {
        if (bitmap == null) {
            // EXIT FAILED
            LogManager.e("bitmap is null");
        } else {
            // create image
            AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {

                // Filled on the worker thread in doInBackground and read in onPostExecute on the
                // main thread.
                String imageString = null;

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    LogManager.i("start");
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                        // convert to 'Base64'
                        String imgageBase64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
                        // The data URI lets the page embed the image with no file or network
                        // fetch.
                        imageString = "data:image/png;base64," + imgageBase64;

                    } catch (Exception e) {
                        LogManager.e("failed");
                        e.printStackTrace();
                        return false;
                    }
                    LogManager.i("end");
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean isOk) {
                    try {
                        // A dialog that is no longer showing is taken as an abandoned view, and
                        // the activity closes instead of showing the image.
                        if (dialog.isShowing()) {
                            if (isOk) {
                                String html = "<html><body bgcolor=\"#000000\" style=\"margin:0; padding:0;\"><table width=\"100%\" height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td align=\"center\" valign=\"middle\"><img src='{IMAGE_PLACEHOLDER}' width=\"95%\"/></td></tr></table></body></html>";
                                // The placeholder becomes the data URI; a full-size table cell
                                // centers the image, and the image is drawn at 95% of the cell's
                                // width.
                                html = html.replace("{IMAGE_PLACEHOLDER}", imageString);

                                WebView webView = (WebView) findViewById(R.id.WebView);
                                try {
                                    // A large image makes the HTML string very large, and running
                                    // out of memory while loading it closes the activity.
                                    webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");

                                } catch (OutOfMemoryError exp) {
                                    exp.printStackTrace();
                                    finish();
                                }

                                webView.setVisibility(View.VISIBLE);

                                // Once the image is shown, the toolbar fades out on its own after
                                // the delay.
                                setToolbarAnimDelayed(ToolbarState.AnimOut, _animDelay);

                                // touch event
                                webView.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        onTouchWebView(event);
                                        // Returning false leaves the event to the WebView, so
                                        // scrolling and zoom still work while the toolbar logic
                                        // watches.
                                        return false;
                                    }
                                });

                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                        // Reached on every path that doesn't throw, including those that call
                        // finish; on an exception the catch uses dismissIfNeed instead.
                        dialog.dismiss();
                    } catch(Exception e) {
                        LogManager.e("failed");
                        e.printStackTrace();
                        dialog.dismissIfNeed();
                    }
                }
            };
            // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queueing
            // it on the default serial executor.
            asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
