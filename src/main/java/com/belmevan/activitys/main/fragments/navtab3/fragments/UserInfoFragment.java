/*
 * Shows the current user's profile as rows of label and value, and offers login, retry and logout.
 * getUserInfo posts the user id and type to the user-info API. userinfoCall picks a bean class
 * from the user type, parses the reply and hands the first record to showUserInfo, which builds
 * one row per annotated public field. updateUser reloads or falls back to the logged-out state,
 * and one text view serves as status line, retry button and login button.
 */
package com.belmevan.activitys.main.fragments.navtab3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allavex.BaseFragment;
import com.beans.UserBean;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.fragments.navtab3.annotations.MyUserInfoAnnot;
import com.belmevan.beans.MyJZUserInfoJson;
import com.belmevan.beans.MyStuUserInfoJson;
import com.belmevan.beans.MyUserInfoJson;
import com.belmevan.configs.API;
import com.belmevan.sutils.ModelUtils;
import com.belmevan.sutils.SpUtil;
import com.belmevan.ui.scrollview.MyScrollView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的信息
 */
@ContentView(R.layout.fragment_my_userinfo)
public class UserInfoFragment extends BaseFragment implements IUpdateUser {
    private Context mContext;

    @ViewInject(R.id.my_userinfoLayout)
    LinearLayout mUserInfoLayout;//用户信息容器
    @ViewInject(R.id.m_face_login_text)
    TextView mFaceLoginText;//人脸识别登录
    @ViewInject(R.id.m_psw_login_text)
    TextView mPswLoginText;//账号密码登录
    @ViewInject(R.id.my_exit_login_linear)
    LinearLayout mExitLoginLinear;//退出登录
    @ViewInject(R.id.my_userinfoScroll)
    MyScrollView myUserInfoScroll;//用戶信息滾動

    Applica mApp = Applica.getInstance();
    protected EventBus mBus = mApp.mBus;

    /**
     * Arguments for getUserInfo: index 0 is the user id and index 1 the user type; both are
     * rewritten on each call.
     */
    Object[] userinfoParams = {"", ""};//获取用户信息

    public static Fragment getInstance() {
        Fragment fragment = new UserInfoFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void init() {
        getUserInfo();
        mPswLoginText.setOnClickListener(view -> {
            // Login is started only when no user is stored; otherwise the info is loaded again.
            if (mApp.getLoginUser() != null) {//有用户就直接显示 如果没有用户 就需要登录一下
                getUserInfo();
                return;
            }
            mApp.login();
        });
        // Logout clears the stored user and the app's user, then runs updateUser(null), which
        // lands in showUserInfo(null) and shows the logged-out state.
        mExitLoginLinear.setOnClickListener(view -> {
            SpUtil.setUser(null);
            mApp.setUser(null);
            updateUser(null);
        });
    }

    public void getUserInfo() {
        // With no id or no type the request still goes out, with both arguments emptied, and the
        // text shows the login prompt until the reply arrives.
        if ("".equals(mApp.getLoginUserId()) || "".equals(mApp.getUserType())) {
            mPswLoginText.setText(getResources().getString(R.string.login_msg));
            userinfoParams[0] = "";
            userinfoParams[1] = "";
        } else {
            mPswLoginText.setText("加载中...");
            userinfoParams[0] = mApp.getLoginUserId();
            userinfoParams[1] = mApp.getUserType();
        }
        new API.getUserInfo(userinfoParams).sendRequestPost(userinfoCall);
    }

    AbsCallback<String> userinfoCall = new AbsCallback<String>() {
        @Override
        public void onFinished() {
            Object myUserInfo = null;
            if (getIsSucces()) {
                String userType = mApp.getUserType();
                // The type may hold several comma-separated values, and the first piece equal to
                // "3" or "2" picks the bean class. An empty piece also passes the first test,
                // since every string contains the empty string, so an empty type parses the reply
                // as MyUserInfoJson.
                String[] split = userType.split("[,]");
                for (int i = 0; split != null && i < split.length; i++) {
                    if ("3".contains(split[i])) {
                        MyUserInfoJson myUserInfoJson = getJsonBean(MyUserInfoJson.class);
                        if (ModelUtils.isNotNull(myUserInfoJson) && ModelUtils.isNotNull(myUserInfoJson.data) && myUserInfoJson.data.size() > 0) {
                            myUserInfo = myUserInfoJson.data.get(0);
                        }
                        // The loop stops at the first recognised piece even if that bean had no
                        // data, which leaves the fallback below to try.
                        break;
                    } else if ("2".contains(split[i])) {
                        MyStuUserInfoJson myStuUserInfoJson = getJsonBean(MyStuUserInfoJson.class);
                        if (ModelUtils.isNotNull(myStuUserInfoJson) && ModelUtils.isNotNull(myStuUserInfoJson.data) && myStuUserInfoJson.data.size() > 0) {
                            myUserInfo = myStuUserInfoJson.data.get(0);
                        }
                        break;
                    }
                }
                // A type with no match, or a match whose data list was empty, falls back to
                // parsing the reply as MyJZUserInfoJson.
                if (myUserInfo == null) {//默认登录
                    MyJZUserInfoJson myJZUserInfoJson = getJsonBean(MyJZUserInfoJson.class);
                    if (ModelUtils.isNotNull(myJZUserInfoJson) && ModelUtils.isNotNull(myJZUserInfoJson.data) && myJZUserInfoJson.data.size() > 0) {
                        myUserInfo = myJZUserInfoJson.data.get(0);
                    }
                }
            }
            // A failed request reaches here with null, which shows the retry or login state.
            showUserInfo(myUserInfo);
        }
    };

    /***
     * 显示用户信息
     */
    public void showUserInfo(Object obj) {
        // Starts from the logged-in layout; the null branch below hides parts of it again.
        mUserInfoLayout.removeAllViews();//移除所有区域重新创建
        mPswLoginText.setVisibility(View.GONE);
        myUserInfoScroll.setVisibility(View.VISIBLE);
        mExitLoginLinear.setVisibility(View.VISIBLE);
        // A null record with a stored user offers a retry, because the text's click listener
        // reloads. With no stored user it shows the login prompt and hides the profile and logout
        // area.
        if (obj == null) {
            mPswLoginText.setText("获取用户信息异常,点击重试!");
            mPswLoginText.setVisibility(View.VISIBLE);
            if (mApp.getLoginUser() == null) {
                mPswLoginText.setText(getResources().getString(R.string.login_msg));
                myUserInfoScroll.setVisibility(View.GONE);
                mExitLoginLinear.setVisibility(View.GONE);
            }
            return;
        }
        // getFields returns only public fields, inherited ones included, so non-public fields
        // never get a row. The order comes from MyUserInfoJson.MyUserInfo.DataSort whatever the
        // record's class.
        Field[] fields = obj.getClass().getFields();
        Field[] sortedFields = MyUserInfoJson.MyUserInfo.DataSort(fields);
        for (int i = 0; i < sortedFields.length; i++) {
            Annotation annotation = sortedFields[i].getAnnotation(MyUserInfoAnnot.class);
            // Fields without MyUserInfoAnnot are skipped; each annotated one gets a row labelled
            // with the annotation's name.
            if (annotation instanceof MyUserInfoAnnot) {
                View view = View.inflate(getContext(), R.layout.item_myuserinfo, null);
                try {
                    MyUserInfoAnnot myUserinAnnot = (MyUserInfoAnnot) annotation;
                    View item_myUserinfoLineTop = view.findViewById(R.id.item_myUserinfoLineTop);
                    View item_myUserinfoLineBut = view.findViewById(R.id.item_myUserinfoLineBut);
                    TextView item_myUserinfoName = view.findViewById(R.id.item_myuserinfoName);
                    TextView item_myUserinfoText = view.findViewById(R.id.item_myuserinfoText);
                    ImageView item_myLogoImg = view.findViewById(R.id.item_myuserinfoLogo);

                    item_myUserinfoName.setText(myUserinAnnot.name());
                    // A null value shows as "--", and any other value as its trimmed toString.
                    item_myUserinfoText.setText(sortedFields[i].get(obj) == null ? "--" : sortedFields[i].get(obj).toString().trim());

                    if (myUserinAnnot.isTop()) {
                        item_myUserinfoLineTop.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mUserInfoLayout.addView(view);
            }
        }
    }

    @Override
    public void updateUser(UserBean.UserInfo userInfo) {
        // A user with a non-empty id triggers a reload; null or an empty id shows the logged-out
        // or retry state.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
            getUserInfo();
        } else {
            showUserInfo(null);
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }
}
