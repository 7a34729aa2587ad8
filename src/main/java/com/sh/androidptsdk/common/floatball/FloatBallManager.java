package com.sh.androidptsdk.common.floatball;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sh.androidptsdk.common.floatball.floatball.FloatBallCfg;
import com.sh.androidptsdk.common.floatball.menu.FloatMenuCfg;
import com.sh.androidptsdk.common.floatball.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the float ball over the game's activity. The ball is an ImageView added to the activity's
 * decor view at the configured gravity, so it needs no overlay permission. All view work runs on
 * the main thread, since the manager may be built and driven from a worker thread.
 */
public class FloatBallManager {
    /** Tag of the ball view, so it can be found in the decor view. */
    public static final String BALL_TAG = "pt_floatball";

    private final Activity mActivity;
    private final FloatBallCfg mBallCfg;
    private final FloatMenuCfg mMenuCfg;
    private final List<MenuItem> mMenuItems = new ArrayList<MenuItem>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnFloatBallClickListener mClickListener;
    private IFloatBallPermission mPermission;
    private ImageView mBallView;

    public FloatBallManager(Activity activity, FloatBallCfg ballCfg) {
        this(activity, ballCfg, null);
    }

    public FloatBallManager(Activity activity, FloatBallCfg ballCfg, FloatMenuCfg menuCfg) {
        mActivity = activity;
        mBallCfg = ballCfg;
        mMenuCfg = menuCfg;
    }

    /** Adds an item to the menu; without a menu configuration there is no menu and it is ignored. */
    public FloatBallManager addMenuItem(MenuItem item) {
        if (mMenuCfg != null) {
            mMenuItems.add(item);
        }
        return this;
    }

    public int getMenuItemSize() {
        return mMenuItems.size();
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        mClickListener = listener;
    }

    /** Keeps the permission callbacks; the decor-view ball itself needs no overlay permission. */
    public void setPermission(IFloatBallPermission permission) {
        mPermission = permission;
    }

    /** Adds the ball to the activity's decor view if it is not there yet. */
    public void show() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
                if (mBallView == null) {
                    mBallView = createBallView();
                }
                if (mBallView.getParent() != null) {
                    return;
                }
                // A ball left by an earlier manager (the ball is rebuilt on each config load) goes.
                View stale = decor.findViewWithTag(BALL_TAG);
                if (stale != null) {
                    decor.removeView(stale);
                }
                decor.addView(mBallView, new FrameLayout.LayoutParams(mBallCfg.mSize, mBallCfg.mSize,
                        mBallCfg.mGravity.mGravity));
            }
        });
    }

    /** Removes the ball from the screen; show() puts it back. */
    public void hide() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mBallView != null && mBallView.getParent() != null) {
                    ((ViewGroup) mBallView.getParent()).removeView(mBallView);
                }
            }
        });
    }

    private ImageView createBallView() {
        ImageView ball = new ImageView(mActivity);
        ball.setTag(BALL_TAG);
        ball.setImageDrawable(mBallCfg.mIcon);
        ball.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onFloatBallClick();
                }
            }
        });
        return ball;
    }

    /** Runs at once on the main thread, else posts to it. */
    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    /** Called when the ball is tapped. */
    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }

    /** Overlay permission callbacks supplied by the SDK. */
    public interface IFloatBallPermission {
        boolean onRequestFloatBallPermission();

        boolean hasFloatBallPermission(Context context);

        void requestFloatBallPermission(Activity activity);
    }
}
