/*
 * Shows a full-screen splash and, on the first launch only, a swipeable guide of three images
 * before handing off to UserOnlineCheckActivity. initAfter sets up the notification channel and
 * builds the guide image views. It then asks SpUtil whether this is a first run. If not, it raises
 * the stored start count and leaves at once. Otherwise it resets the count to 1 and binds a pager
 * adapter over the views built by initViews. A page listener shows the start button only on the
 * last guide page, and that button leads to the same next screen.
 */
package com.belmevan.activitys.startmain;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allavex.BaseActivity;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.belmevan.R;
import com.belmevan.activitys.useronlinecheck.UserOnlineCheckActivity;
import com.belmevan.sutils.SpUtil;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    // 引导页图片
    int[] ids = new int[]{
            R.mipmap.start1
            , R.mipmap.start2
            , R.mipmap.start3
    };
    @ViewInject(R.id.start_pager)
    ViewPager start_pager;
    @ViewInject(R.id.start_but)
    ImageView start_but;

    View[] views = null;
    private int currItem = 0;
    private boolean isFirstUser = true;

    @Override
    protected void initBefore() {
        super.initBefore();
        // The fullscreen flag is set in initBefore, separately from the view setup done in
        // initAfter.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initAfter() {
        initNotifition();
        setScreen();
        initViews();
        // On the first run this button is the only way forward from the guide, and it sends the
        // same "0" start parameter as the automatic path below.
        start_but.setOnClickListener(v -> {
            Intent intent;
            intent = new Intent(SplashActivity.this, UserOnlineCheckActivity.class);
            intent.putExtra(UserOnlineCheckActivity.LOCAL_START, "0");
            toActivity(intent, 1);
        });
        isFirstUser = SpUtil.getSaveVersion(SplashActivity.this);
        if (!isFirstUser) {
            // A missing count defaults to 1, so the first stored value here is 2; a stored 3
            // becomes 4.
            int i = SpUtil.getPrefs().getInt(SpUtil.APP_START_COUNT, 1);
            SpUtil.getPrefs().edit().putInt(SpUtil.APP_START_COUNT, i + 1).commit();
            Intent intent;
            intent = new Intent(SplashActivity.this, UserOnlineCheckActivity.class);
            intent.putExtra(UserOnlineCheckActivity.LOCAL_START, "0");
            toActivity(intent, 1);
        } else {//第一次启动，显示引导页
            SpUtil.setSaveVersion(SplashActivity.this);
            // The first run resets the start count to 1 before the guide is shown.
            SpUtil.getPrefs().edit().putInt(SpUtil.APP_START_COUNT, 1).commit();
            // This adapter reads views, so initViews must already have filled the array. That
            // holds because initAfter calls initViews above.
            start_pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return views.length;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(views[position]);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Each page is the prebuilt ImageView itself, so isViewFromObject can compare
                    // by identity.
                    container.addView(views[position]);
                    return views[position];
                }

                @Override
                public int getItemPosition(Object object) {
                    return super.getItemPosition(object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });
        }
        start_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currItem = position;
                // With the three images, positions 0 and 1 hide the button and position 2 shows
                // it. A single image would always show it.
                if (ids.length > 1) {
                    if (currItem != ids.length - 1) {
                        start_but.setVisibility(View.GONE);
                    } else {
                        start_but.setVisibility(View.VISIBLE);
                    }
                } else {
                    start_but.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void initViews() {
        // One full-stretch ImageView is built per entry in ids, so the pager's page count follows
        // the length of ids.
        views = new View[ids.length];
        for (int i = 0; i < views.length; i++) {
            ImageView view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(ids[i]);
            views[i] = view;
        }
    }

    private static final String NOTIFICATION_CHANNEL = "com.cjvc.yz";
    private static final String CHANNEL_NAME = "默认通知";

    private void initNotifition() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on, so older versions skip this block entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel has low importance, and its lights, badge and vibration are all turned
            // off.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void requestPermissionSuccess() {

    }

}
