/*
 * Gives every activity a shared setup path: onCreate hides the title bar, calls the getBundle
 * hook, injects views through x.view(), requests the permissions a subclass names and registers
 * the activity with AppManager. The activity is its own permission listener, so onGranted runs
 * initAfter once until the two-bundle onSaveInstanceState clears the guard, and onDenied toasts
 * and passes the list to requestPermissionError. Alongside this it keeps at most one popup window
 * with its close callback, a toast shared by all activities, dialog builders, navigation helpers
 * and keyboard and status bar helpers.
 */
package com.allavex;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.allavex.baseinterface.IBaseActivity;
import com.framework.R;
import com.framework.xutils.x;
import com.permission.Acp;
import com.permission.AcpListener;
import com.permission.AcpOptions;
import com.ui.dialog.SuperDialog;
import com.ui.toast.SuperCustomToast;
import com.utils.ScreenUtils;
import com.utils.StatusBarCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 【文件说明】：基类
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseActivity, AcpListener {

    protected Context mContext;
    /**
     * Set false in onCreate and true in onDestroy, so code that runs later can check whether the
     * activity is already gone.
     */
    protected boolean isDestroy;
    protected String TAG = getClass().getSimpleName();
    /**
     * Guard that keeps initAfter to one run even when onGranted fires again after a later
     * requestPermiss call.
     */
    private boolean isInit = false;
    /**
     * Counts every requestPermiss call on this instance, including calls with no permissions.
     */
    protected int requePermissionCount = 0;
    public BaseApplication mApplica = BaseApplication.getInstance();
    /**
     * Static, so every activity shares one toast; it reads the application singleton when the
     * class loads, which relies on BaseApplication.init having already run.
     */
    public static SuperCustomToast toast = SuperCustomToast.getInstance(BaseApplication.getInstance());
    /**
     * Callback for the current popup only; closePopwindow runs it once and then clears it.
     */
    private CloseCallBack closeCall = null;
    private PopupWindow popupWindow = null;
    /**
     * Kept so subclasses can read the restore bundle through getSavedInstanceState after onCreate
     * returns.
     */
    private Bundle savedInstanceState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        this.savedInstanceState = savedInstanceState;
        isDestroy = false;

        // requestWindowFeature in notTitle only takes effect before content is added, so
        // initBefore runs ahead of view injection.
        initBefore();

        getBundle();
        x.view().inject(this);

        // With the default empty permission array, requestPermiss calls onGranted at once, so
        // initAfter runs inside onCreate before the activity is added to AppManager.
        requestPermiss(getPermissions(), this);

        AppManager.getAppManager().addActivity(this);
    }

    /**
     * Uses the support action bar when there is one, and otherwise falls back to removing the
     * window title.
     */
    protected void initBefore() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        } else {
            notTitle();
        }
    }

    /**
     * Empty hook that runs after initBefore and before view injection.
     */
    protected void getBundle() {

    }

    /**
     * Called from onGranted after the permissions are granted, or at once when none are requested.
     */
    protected abstract void initAfter();

    @Override
    public void onGranted() {
        if (!isInit) {
            initAfter();
            isInit = true;
        }
        requestPermissionSuccess();
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Clearing the guard lets the next onGranted on this instance run initAfter again.
        isInit = false;
    }

    @Override
    public void onDenied(List<String> permissions) {
        // getText comes from the framework resources, so the message is the same for every
        // activity.
        Toast(getText(R.string.baseactivity_permission));
        requestPermissionError(permissions);
    }

    @Override
    public void requestPermiss(String[] per, AcpListener listener) {
        // Passes an empty rationale message, so Acp receives "" as its rational message.
        requestPermiss(per, "", listener);
    }


    @Override
    public String[] getPermissions() {
        // Subclasses override this to list permissions; an empty array skips Acp and counts as
        // granted.
        return new String[0];
    }

    @Override
    public void requestPermiss(String[] per, String errorMsg, AcpListener listener) {
        // A null listener is replaced with one that ignores a grant and only toasts on denial, so
        // such calls never reach initAfter or the success and error hooks.
        if (listener == null) {
            listener = new AcpListener() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied(List<String> permissions) {
                    BaseActivity.Toast("未获得授权");
                }
            };
        }
        // Counted before the null and empty checks, so every call increments the counter.
        setRequePermissionCount(getRequePermissionCount() + 1);
        if (per != null && per.length > 0) {
            Acp.getInstance(this).request(new AcpOptions
                            .Builder().setRationalMessage(errorMsg)
                            .setPermissions(per)
                            .build(),
                    listener);
        } else {
            listener.onGranted();
        }
    }

    public Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext = null;
        isDestroy = true;
        // Counterpart of addActivity in onCreate, handing this instance back to AppManager.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reached only for touches that no child view consumed, so lifting a finger on empty space
     * hides the keyboard; any failure is swallowed and the event still goes to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // 判断手势是抬起
            if (event.getAction() == MotionEvent.ACTION_UP) {
                closeInputs();
            }
        } catch (Exception e) {
        }

        // 将此次手势动作是否响应成功的结果进行返回
        return super.onTouchEvent(event);
    }

    /**
     * msg must be non-null because toString is called on it; the background is reset on every call
     * and the toast lasts 3000 ms.
     */
    public static void Toast(CharSequence msg) {
        toast.setDefaultBackgroundResource(R.drawable.toast_style);
        toast.show(msg.toString(), 3 * 1000);
    }

    @Override
    public void toast(String msg) {
        Toast(msg);
    }

    /**
     * Hosts the given activity inside a LocalActivityManager and returns its decor view, or null
     * if anything throws.
     */
    @Override
    public View activityToView(Activity activity, Bundle savedInstanceState, Intent intent, String... packageName) {
        View rootView = null;
        try {
            LocalActivityManager local = new LocalActivityManager(activity, true);
            local.dispatchCreate(savedInstanceState);
            // The id is packageName[0] when given, otherwise the class name plus a seconds
            // timestamp whose hour field uses the 12-hour pattern hh.
            Window window = local.startActivity(packageName != null && packageName.length > 0 ? packageName[0] : activity.getClass().getName() + new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()), intent);
            rootView = window.getDecorView();
        } catch (Exception e) {
        }
        return rootView;
    }

    @Override
    public void closeInputs() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when nothing has focus; the resulting exception is
            // swallowed, so the call then does nothing.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    @Override
    public void openInputs() {
        View focus = getCurrentFocus();
        // The keyboard goes to the focused editor; with nothing focused there is nothing to type into.
        if (focus == null) return;
        InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManger.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void notTitle() {
        try {
            // Throws when called after content is set; the exception is swallowed and the title
            // stays.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
    }

    @Override
    public View getActivityView() {
        return getWindow().getDecorView();
    }

    /**
     * A width or height of 0 is taken from the screen: on a 1080 by 1920 screen that gives 486
     * (1080 × 0.45) by 960 (1920 × 0.50).
     */
    @Override
    public void openPopwindow(View view, View parent, int width, int height, CloseCallBack closeCall) {
        try {
            // Closing the old popup runs its callback with false before the new callback replaces
            // it.
            if (popupWindow != null) {
                closePopwindow(false);
            }
            this.closeCall = closeCall;
            if (width == 0) {
                width = (int) (ScreenUtils.getScreenWidth(this) * 0.45);
            }
            if (height == 0) {
                height = (int) (ScreenUtils.getScreenHeight(this) * 0.50);
            }
            popupWindow = new PopupWindow(view, width, height, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            popupWindow.showAsDropDown(parent);
            // Any touch on the content closes the popup; returning false lets the touched view
            // still handle the event.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closePopwindow(false);
                    return false;
                }
            });
        } catch (Exception e) {
            // Runs the pending callback even when setup failed; the popup is dismissed only if it
            // got as far as showing.
            closePopwindow(false);
        }
    }

    /**
     * A popup that is not showing keeps its reference until the next openPopwindow replaces it.
     */
    @Override
    public void closePopwindow(boolean flag) {
        if (closeCall != null) {
            closeCall.callBack(flag);
            closeCall = null;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void NotCloseDialog(Dialog dialog) {
        // Consumes every key except search, so back cannot dismiss the dialog; the notice appears
        // on key release only, once per press.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    toast("请耐心等待操作完成");
                }
                return true;
            }
        });
    }

    @Override
    public void toActivity(Intent intent, int flag) {
        startActivity(intent);
        // Any non-zero flag finishes the current activity after starting the next one.
        if (flag != 0) {
            finish(false);
        }
    }

    @Override
    public void toActivity(Class<?> cls, int flag) {
        startActivity(new Intent(this, cls));
        if (flag != 0) {
            finish(false);
        }
    }

    @Override
    public void toActivityResult(Class<?> cls, int requestCode, int flag) {
        startActivityForResult(new Intent(this, cls), requestCode);
        if (flag != 0) {
            finish(false);
        }
    }

    @Override
    public void toActivityResult(int requestCode, int flag, Intent intent) {
        startActivityForResult(intent, requestCode);
        if (flag != 0) {
            finish(false);
        }
    }

    /**
     * The flag is ignored here; back presses pass true and navigation helpers pass false, so an
     * override can tell the two apart.
     */
    @Override
    public void finish(boolean flag) {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish(true);
    }

    @Override
    public SuperDialog.Builder getSelectDialog() {
        // Same base style that getTypeSelectDialog applies before adding content.
        return new SuperDialog.Builder(this)
                .setCanceledOnTouchOutside(false)
                .setRadius(20)
                .setAlpha(0.9f)
                .setLeftAndRightJL(100);
    }

    @Override
    public SuperDialog.Builder getSelectDialog(String title, String message, SuperDialog.OnClickPositiveListener posListener) {
        return getTypeSelectDialog(null, null, title, message, posListener);
    }

    @Override
    public SuperDialog.Builder getSelectDialog(String title, String message) {
        return getTypeSelectDialog(null, null, title, message, null);
    }

    @Override
    public SuperDialog.Builder getSelectDialog(String[] items, SuperDialog.OnItemClickListener onItemClickListener) {
        List<String> list = new ArrayList<>();
        // Null items give an empty list, so with a listener the item branch is still chosen and
        // shows only the cancel button.
        for (int i = 0; items != null && i < items.length; i++) {
            list.add(items[i]);
        }

        return getTypeSelectDialog(list, onItemClickListener, null, null, null);
    }

    /**
     * Picks content by argument: list plus listener gives items and cancel, title plus message
     * plus listener gives confirm and cancel, title plus message alone gives one acknowledge
     * button, and anything else, such as a null message, leaves only the base style.
     */
    private SuperDialog.Builder getTypeSelectDialog(List<String> list, SuperDialog.OnItemClickListener onItemClickListener,
                                                    String title, String message, SuperDialog.OnClickPositiveListener posListener) {
        SuperDialog.Builder builder = new SuperDialog.Builder(this);
        builder
                .setCanceledOnTouchOutside(false)
                .setRadius(20)
                .setAlpha(0.9f)
                .setLeftAndRightJL(100);
        if (list != null && onItemClickListener != null) {
            builder.setItems(list, onItemClickListener);
            builder.setNegativeButton("取消", null);
        } else if (title != null && message != null && posListener != null) {
            builder
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("确定", posListener)
                    .setNegativeButton("取消", null);
        } else if (title != null && message != null && posListener == null) {
            builder
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton("知道了", null);
        }

        return builder;
    }

    @Override
    public void setStatusColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // text it cannot parse.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor(color));
    }

    @Override
    public void setScreen() {
        try {
            StatusBarCompat.translucentStatusBar(this);
        } catch (Exception e) {
        }
    }

    /**
     * After making the status bar translucent, sets the view's height to the status bar height;
     * the view must already have layout params.
     */
    @Override
    public void setScreen(View view) {
        setScreen();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusHeight(this);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void requestPermissionSuccess() {

    }

    @Override
    public void requestPermissionError(List<String> permissions) {

    }

    @Override
    public List<String> getIsPermission() {
        // Checks the same permissions onCreate requested.
        return getIsPermission(getPermissions());
    }

    @Override
    public List<String> getIsPermission(String[] permissions) {
        return Acp.getInstance(this).checkPermission(permissions);
    }

    @Override
    public int getRequePermissionCount() {
        return requePermissionCount;
    }

    @Override
    public IBaseActivity setRequePermissionCount(int count) {
        this.requePermissionCount = count;
        // Returns this so calls can be chained.
        return this;
    }
}
