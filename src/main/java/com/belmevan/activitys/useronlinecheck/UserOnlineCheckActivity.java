/*
 * Full-screen launch screen that declares the runtime permissions the app asks for. It fades in a
 * start image and opens MainActivity when the fade ends. While the image fades, it uploads device
 * information if a network connection is present. The upload's callback does nothing, so moving on
 * to the main screen never waits for the upload or depends on whether it succeeds.
 */
package com.belmevan.activitys.useronlinecheck;

import android.Manifest;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.allavex.BaseActivity;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.utils.NetworkUtils;
import com.utils.systeminfo.SystemInfo;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.configs.API;

/**
 * app启动页
 */
@ContentView(R.layout.activity_user_online_check)
public class UserOnlineCheckActivity extends BaseActivity {
    @ViewInject(R.id.start_view)
    ImageView start_view;
    public static final String LOCAL_START = "start_param";
    /**
     * This array is returned from getPermissions, which is how the base activity learns which
     * permissions to request for this screen.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    };

    @Override
    protected void initBefore() {
        super.initBefore();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public String[] getPermissions() {

        return permissions;
    }

    @Override
    public void requestPermissionSuccess() {
    }

    @Override
    protected void initAfter() {

        sendSystemInfo();
    }

    private void sendSystemInfo() {//启动动画结束后进入主页
        // The image fades from 20 percent to full opacity over 2100 ms.
        AlphaAnimation anim = new AlphaAnimation(0.2f, 1.0f);
        start_view.startAnimation(anim);
        anim.setDuration(2100);
        // Only the end of the animation moves the app forward, so opening MainActivity depends on
        // the fade finishing.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toActivity(MainActivity.class, 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Without a connection the upload is skipped, but the fade and the navigation still run.
        if (NetworkUtils.checkNetworkConnect(this)) {
            //上传设备数据信息
            SystemInfo info = new SystemInfo(this);
            String s = info.toJson();
            // The device data goes up as one JSON string in a single-element array.
            new API.collectingEquipmentInfo(new String[]{s}).sendRequestPost(new AbsCallback<String>() {
                @Override
                public void onFinished() {

                }
            });
        }
        // The duration and the listener are both set before this call.
        anim.start();
    }
}
