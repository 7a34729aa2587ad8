/*
 * Shows a floating ball over the host activity and ties its visibility to the app's foreground
 * state and the SDK's login status. initFloatBall builds the ball, installs its permission and
 * click handlers, registers a lifecycle listener and starts it hidden. The listener counts resumed
 * activities and shows the ball on resume after login, hiding it when a pause leaves none resumed.
 * All work goes through DGG_SDK.mContext, which must be an Activity for the casts here to succeed.
 */
package com.sh.androidptsdk.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.sh.androidptsdk.common.floatball.FloatBallManager;
import com.sh.androidptsdk.common.floatball.floatball.FloatBallCfg;
import com.sh.androidptsdk.common.floatball.menu.FloatMenuCfg;
import com.sh.androidptsdk.common.floatball.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sh.androidptsdk.common.view.FloatPermissionManager;
import com.sh.androidptsdk.fragment.PTDetailsFragment;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

import java.io.IOException;

public class FloatBallUtils {
    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance
     * publishes a fully built object to other threads.
     */
    private static volatile FloatBallUtils instance = null;

    private FloatPermissionManager mFloatPermissionManager;
    private FloatBallManager mFloatballManager;
    private ActivityLifeCycleListener mActivityLifeCycleListener = new ActivityLifeCycleListener();
    private int resumed;

    public static FloatBallUtils getInstance() {
        if (instance == null) {
            synchronized (FloatBallUtils.class) {
                if (instance == null) {
                    instance = new FloatBallUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 悬浮球
     */
    public void initFloatBall() {
        DGGLogUtils.e("initFloatBall");
        try {
            // 45 dp converted to pixels for the ball's size.
            int size = DensityUtil.dip2px(DGG_SDK.mContext, 45);
            Drawable logo = DGG_SDK.mContext.getResources().getDrawable(MResource.getIdByName(DGG_SDK.mContext, MResource.drawable, "pt_ic_floatball"));
            // Loads the remote logo synchronously, blocking this thread; if that yields null, the
            // bundled pt_ic_floatball drawable stays as the logo.
            Bitmap bitmapLogo = ImageLoader.getInstance().loadImageSync(DGG_SDK.getInstance().getDynamicInfo().getFloat_logo(), DGG_SDK.getInstance().getImgOptions("pt_ic_floatball", "pt_ic_floatball"));
            if (bitmapLogo != null) {
                logo = new BitmapDrawable(bitmapLogo);
            }
            FloatBallCfg ballCfg = new FloatBallCfg(size, logo, FloatBallCfg.Gravity.LEFT_CENTER);

            boolean isShowMenu = false;
            if (isShowMenu) {
                int menuRadius = DensityUtil.dip2px(DGG_SDK.mContext, 180);
                int menuItemSize = DensityUtil.dip2px(DGG_SDK.mContext, 40);
                FloatMenuCfg menuCfg = new FloatMenuCfg(menuRadius, menuItemSize);
                mFloatballManager = new FloatBallManager((Activity) DGG_SDK.mContext, ballCfg, menuCfg);
            } else {
                mFloatballManager = new FloatBallManager((Activity) DGG_SDK.mContext, ballCfg);
            }

            // Must run after the manager exists, since it installs the permission callbacks on
            // mFloatballManager.
            setFloatPermission();

            // With no menu items, a tap on the ball opens the details fragment on the SDK activity
            // instead of a menu.
            if (mFloatballManager.getMenuItemSize() == 0) {
                mFloatballManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
                    @Override
                    public void onFloatBallClick() {
                        DGG_SDK.showFragment((Activity) DGG_SDK.mContext, "details_fragment", PTDetailsFragment.newInstance(""));
                    }
                });
            }
            ((Application) DGG_SDK.mContext.getApplicationContext()).registerActivityLifecycleCallbacks(mActivityLifeCycleListener);

            // The ball starts hidden and appears later through setFloatballVisible(true) or
            // onAttachedToWindow.
            setFloatballVisible(false);
        } catch (Exception e) {
            // Any failure, such as DGG_SDK.mContext not being an Activity, is only printed;
            // mFloatballManager may then stay null, which setFloatballVisible handles.
            e.printStackTrace();
        }

    }

    private void setFloatPermission() {
        mFloatPermissionManager = new FloatPermissionManager();
        mFloatballManager.setPermission(new FloatBallManager.IFloatBallPermission() {
            @Override
            public boolean onRequestFloatBallPermission() {
                // Asking for permission delegates to FloatPermissionManager on the SDK activity
                // and reports true right away, without waiting for the user's answer.
                requestFloatBallPermission((Activity) DGG_SDK.mContext);
                return true;
            }

            @Override
            public void requestFloatBallPermission(Activity activity) {
                mFloatPermissionManager.applyPermission(activity);
            }

            @Override
            public boolean hasFloatBallPermission(Context context) {
                return mFloatPermissionManager.checkPermission(context);
            }
        });
    }

    public void setFloatballVisible(boolean isVisible) {
        // Before initFloatBall has built the manager, this only calls CommonUtils.initDynamicInfo,
        // ignores its IOException, and returns without showing or hiding anything.
        if (mFloatballManager == null) {
            try {
                CommonUtils.initDynamicInfo();
            } catch (IOException e) {
            }
            return;
        }
        if (isVisible) {
            mFloatballManager.show();
        } else {
            mFloatballManager.hide();
        }
    }

    public void onAttachedToWindow() {

        // Shows the ball only after a successful login; mFloatballManager must already be set
        // here.
        if (DGG_SDK.getInstance().isLoginSucc()) {
            mFloatballManager.show();
        }
    }

    public void onDetachedFromWindow() {
        if (DGG_SDK.getInstance().isLoginSucc()) {
            mFloatballManager.hide();
        }
    }

    /**
     * Unregisters the lifecycle listener; the resumed count is left as it is.
     */
    public void onDestroy() {
        ((Application) DGG_SDK.mContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(mActivityLifeCycleListener);
    }

    public class ActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        public void onActivityDestroyed(Activity activity) {

        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
            resumed++;
            if (DGG_SDK.getInstance().isLoginSucc()) {
                setFloatballVisible(true);
            }

        }

        public void onActivityStopped(Activity activity) {

        }

        public void onActivityPaused(Activity activity) {
            resumed--;
            // Hides only when no activity remains resumed; when activity A pauses before B
            // resumes, the count drops from 1 to 0 and the ball is hidden until B's resume shows
            // it again.
            if (!isApplicationInForeground()) {
                if (DGG_SDK.getInstance().isLoginSucc()) {
                    setFloatballVisible(false);
                }
            }
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    public boolean isApplicationInForeground() {
        return resumed > 0;
    }

}
