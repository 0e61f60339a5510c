/*
 * Declares the services a base activity offers its screens and fragments. These cover permission
 * requests answered through an AcpListener, toasts, soft-keyboard and popup-window control,
 * navigation helpers that take an int flag, SuperDialog builders and status-bar styling.
 * BaseFragment relies on requestPermiss to hold back its init until permissions are granted.
 */
package com.allavex.baseinterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.permission.AcpListener;
import com.ui.dialog.SuperDialog;

import java.util.List;

// Contract of the base activities (implemented by BaseActivity).
public interface IBaseActivity {
    /**
     * Handed to openPopwindow, which is given this object to call back with a boolean.
     */
    interface CloseCallBack {
        void callBack(boolean flag);
    }

    /**
     * BaseFragment calls this from onCreateView and runs its init only when the listener's
     * onGranted fires; a denial leaves the fragment uninitialised.
     */
    void requestPermiss(String[] per, AcpListener listener);

    void requestPermiss(String[] per, String errorMsg, AcpListener listener);

    String[] getPermissions();

    void toast(String msg);

    View activityToView(Activity activity, Bundle savedInstanceState, Intent intent, String... packageName);

    void closeInputs();

    void openInputs();

    void notTitle();

    View getActivityView();

    void openPopwindow(View view, View parent, int width, int height, CloseCallBack closeCall);

    void closePopwindow(boolean flag);

    void NotCloseDialog(Dialog dialog);

    void toActivity(Intent intent, int flag);

    void toActivity(Class<?> cls, int flag);

    void toActivityResult(Class<?> cls, int requestCode, int flag);

    void toActivityResult(int requestCode, int flag, Intent intent);

    void finish(boolean flag);

    SuperDialog.Builder getSelectDialog();

    SuperDialog.Builder getSelectDialog(String title, String message, SuperDialog.OnClickPositiveListener posListener);

    SuperDialog.Builder getSelectDialog(String title, String message);

    SuperDialog.Builder getSelectDialog(String[] items, SuperDialog.OnItemClickListener onItemClickListener);

    void setStatusColor(String color);

    void setScreen();

    void setScreen(View view);

    void requestPermissionSuccess();

    void requestPermissionError(List<String> permissions);

    List<String> getIsPermission();

    List<String> getIsPermission(String[] permissions);

    int getRequePermissionCount();

    IBaseActivity setRequePermissionCount(int count);
}
