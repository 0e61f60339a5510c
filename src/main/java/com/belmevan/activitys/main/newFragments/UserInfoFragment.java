/*
 * Shows the logged-in user's profile as a list of label/value rows or, when no user is logged in,
 * a panel offering face login and password login. Both onCreateView and the event-bus handler
 * updateUser lead either to getUserInfo, which posts a request and turns the first record of the
 * response into ItemBean rows, or to updateUI(null), which shows the login panel. Every list built
 * here ends with a button row, and tapping the last row clears the user and switches back to the
 * login panel. The fragment is on the bus only between onAttach and onDetach, so user events reach
 * it only while attached. Face login starts ScanActivity for a result and, on success, makes the
 * stored face user the current user.
 */
package com.belmevan.activitys.main.newFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beans.UserBean;
import com.blankj.utilcode.util.ToastUtils;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.util.LogUtil;
import com.ui.dialog.SuperDialog;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.configs.API;
import com.belmevan.facerecognition.ScanActivity;
import com.belmevan.sutils.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class UserInfoFragment extends Fragment {
    public static final String TAG = "UserInfoFragment";
    private Context mContext;
    private View mContentView;
    private RecyclerView mRecyclerView;
    private LinearLayout mLoginLinear;
    private TextView mFaceLoginTv, mPswLoginTv;//人脸登录，用户名密码登录
    /**
     * Created in onCreate and attached to the RecyclerView in initView; it holds the rows shown
     * for the current user.
     */
    private ItemAdapter mAdapter;

    public UserInfoFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Registering here lets the bus deliver events to updateUser; it is paired with the
        // unregister call in onDetach.
        Applica.getInstance().mBus.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is already set because onAttach runs before onCreate, and the adapter must
        // exist before onCreateView calls initView.
        mAdapter = new ItemAdapter(mContext);
        // The adapter only calls this for the last row, which in every list built here is the
        // logout button, so the user is cleared and the login panel shown directly.
        mAdapter.itemClickListener = new SuperDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //退出登录
                Applica.getInstance().setUser(null);
                updateUI(null);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again, but initView still
        // runs each time so view fields and click listeners are bound again.
        if (mContentView == null)
            mContentView = inflater.inflate(R.layout.fragment_user_info, container, false);
        initView(mContentView);
        UserBean.UserInfo userInfo = Applica.getInstance().getLoginUser();
        // With no user, or a user whose id is empty, the login panel is shown without any network
        // request.
        if (userInfo == null || TextUtils.isEmpty(userInfo.userId)) {
            updateUI(null);
        } else {
            getUserInfo(Applica.getInstance().getLoginUserId(), Applica.getInstance().getUserTypeSpli());
        }
        return mContentView;
    }

    /**
     * Passed to ScanActivity and checked in onActivityResult to recognise the face-scan result.
     */
    private static final int REQUEST_CODE_FACE = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果码与请求码均匹配
        if (requestCode == REQUEST_CODE_FACE && resultCode == Activity.RESULT_OK) {
            // 解析返回的数据
            boolean isSuccess = data.getBooleanExtra("data", false);
            //设置这个用户为当前登录用户
            if (isSuccess) {
                // Only the current user changes here; the list is rebuilt only when an updateUser
                // event arrives or onCreateView runs again.
                Applica.getInstance().setUser(SpUtil.getFaceUser());
            } else {
                ToastUtils.showLong("人脸识别失败,登录失败");
            }
        }
    }

    @Subscribe
    public void updateUser(UserBean.UserInfo user) {
        LogUtil.e(TAG, "updateUser() " + (user == null));
        // The view changes are posted through the application's handler instead of running
        // directly on the thread that delivered the event.
        Applica.getInstance().handler.post(() -> {
            if (user == null || TextUtils.isEmpty(user.userId)) {
                updateUI(null);
            } else {
                getUserInfo(user.userId, Applica.getInstance().getUserTypeSpli());
            }
        });
    }


    private static final boolean ENABLE_FACE_LOGIN = true;

    private void initView(View contentView) {
        mRecyclerView = contentView.findViewById(R.id.m_recyclerView);
        mLoginLinear = contentView.findViewById(R.id.m_login_linear);
        mFaceLoginTv = contentView.findViewById(R.id.m_face_login_text);
        mPswLoginTv = contentView.findViewById(R.id.m_psw_login_text);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Both login entries refuse to act when a user is already logged in, showing a toast
        // instead.
        mFaceLoginTv.setOnClickListener(v -> {
            if (Applica.getInstance().userIsLogin()) {
                ToastUtils.showLong("你已登录。");
                return;
            }
            //使用人脸登录
            String userId = SpUtil.getFaceLoginUserId();
            // Without a stored face-login id there is no one to verify, so the scan is not
            // started.
            if (TextUtils.isEmpty(userId)) {
                ToastUtils.showLong("当前环境无法才用人脸登录请使用密码登录");
                return;
            }
            // Starting the scan through this fragment sends its result back to this fragment's
            // onActivityResult with REQUEST_CODE_FACE.
            ScanActivity.gotoScanActivity(this, userId, REQUEST_CODE_FACE);
        });
        mPswLoginTv.setOnClickListener(v -> {
            if (Applica.getInstance().userIsLogin()) {
                ToastUtils.showLong("你已登录。");
                return;
            }
            Applica.getInstance().login();
        });
    }

    public void getUserInfo(String userId, String userType) {
        // The user id and user type are sent as the request parameters in that order, and
        // onFinished handles every outcome.
        new API.getUserInfo(new String[]{userId, userType})
                .sendRequestPost(new AbsCallback<String>() {
                    @Override
                    public void onFinished() {
                        // A failed request, an unparseable or false "result", and an empty "data"
                        // array each end in updateUIError.
                        if (!getIsSucces()) {
                            //主要是提示异常
                            ToastUtils.showLong("网络异常请稍后再试");
                            updateUIError();
                            return;
                        }
                        JSONObject jsonObject = JSONObject.parseObject(getResult());
                        if (jsonObject == null || !jsonObject.getBooleanValue("result")) {
                            LogUtil.e(TAG, "jsonObject为空");
                            updateUIError();
                            return;
                        }
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array == null || array.isEmpty()) {
                            updateUIError();
                            return;
                        }
                        List<ItemBean> tBeans = new ArrayList<>();
                        // Only the first record of "data" is used, and rows are added in a fixed
                        // order.
                        JSONObject dataObject = array.getJSONObject(0);
                        // Staff number, student number and name rows appear only when their keys
                        // exist, so a record without "XH" simply has no student-number row.
                        if (dataObject.containsKey("ZGH")) {
                            ItemBean itemBean = new ItemBean();
                            itemBean.itemName = "职工号";
                            itemBean.itemData = dataObject.getString("ZGH");
                            tBeans.add(itemBean);
                        }
                        if (dataObject.containsKey("XH")) {
                            ItemBean itemBean = new ItemBean();
                            itemBean.itemName = "学号";
                            itemBean.itemData = dataObject.getString("XH");
                            tBeans.add(itemBean);
                        }
                        if (dataObject.containsKey("XM")) {
                            ItemBean itemBean = new ItemBean();
                            itemBean.itemData = dataObject.getString("XM");
                            itemBean.itemName = "姓名";
                            tBeans.add(itemBean);
                        }
                        //暂时还没有
                        ItemBean sfzhBean = new ItemBean();
                        sfzhBean.itemName = "身份证号";
                        sfzhBean.itemData = "--";
                        tBeans.add(sfzhBean);
                        // Rows that always appear start at "--" and are overwritten when their key
                        // is present.
                        ItemBean lxrqBean = new ItemBean();
                        lxrqBean.itemName = "来校日期";
                        lxrqBean.itemData = "--";
                        if (dataObject.containsKey("LXRQ"))
                            lxrqBean.itemData = dataObject.getString("LXRQ");
                        tBeans.add(lxrqBean);
                        if (dataObject.containsKey("CJRQ")) {
                            ItemBean itemBean = new ItemBean();
                            itemBean.itemData = dataObject.getString("CJRQ");
                            itemBean.itemName = "从教日期";
                            tBeans.add(itemBean);
                        }
                        // The ethnicity row defaults to 汉族 only when "MZ" is absent; a present
                        // value is trimmed, so " 回族 " becomes "回族", while an empty value is kept
                        // as it is.
                        ItemBean mzBean = new ItemBean();
                        mzBean.itemName = "民族";
                        mzBean.itemData = "汉族";
                        if (dataObject.containsKey("MZ")) {
                            mzBean.itemData = dataObject.getString("MZ");
                            if (!TextUtils.isEmpty(mzBean.itemData))
                                mzBean.itemData = mzBean.itemData.trim();
                        }
                        tBeans.add(mzBean);
                        ///暂没有
                        ItemBean jgBean = new ItemBean();
                        jgBean.itemName = "籍贯";
                        jgBean.itemData = "--";
                        tBeans.add(jgBean);
                        // Example: a record holding only "XM" and "MZ" yields seven rows: 姓名, 身份证号
                        // "--", 来校日期 "--", 民族, 籍贯 "--", 文化程度 "--" and the button.
                        ItemBean whcdBean = new ItemBean();
                        whcdBean.itemName = "文化程度";
                        whcdBean.itemData = "--";
                        if (dataObject.containsKey("WHCD"))
                            whcdBean.itemData = dataObject.getString("WHCD");
                        tBeans.add(whcdBean);
                        if (dataObject.containsKey("DWMC")) {
                            ItemBean dwmcBean = new ItemBean();
                            dwmcBean.itemName = "所属部门";
                            dwmcBean.itemData = dataObject.getString("DWMC");
                            tBeans.add(dwmcBean);
                        }
                        if (dataObject.containsKey("BJMC")) {
                            ItemBean bjmcBean = new ItemBean();
                            bjmcBean.itemName = "所在班级";
                            bjmcBean.itemData = dataObject.getString("BJMC");
                            tBeans.add(bjmcBean);
                        }
                        ///退出登录
                        ItemBean button = new ItemBean();
                        button.isButton = true;
                        tBeans.add(button);
                        updateUI(tBeans);
                    }
                });
    }

    /**
     * 更新UI界面
     */
    private void updateUI(List<ItemBean> tBeans) {
        // A null or empty list means no user to show; the face-login entry appears only when a
        // face-login user id is stored.
        if (tBeans == null || tBeans.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mLoginLinear.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(SpUtil.getFaceLoginUserId()))
                mFaceLoginTv.setVisibility(View.VISIBLE);
            else mFaceLoginTv.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoginLinear.setVisibility(View.GONE);
            // Clearing before adding replaces the previous rows instead of appending to them.
            mAdapter.clearData();
            mAdapter.addData(tBeans);
            mAdapter.notifyDataSetChanged();
        }
    }

    //获取用户信息失败或是异常
    private void updateUIError() {
        ToastUtils.showLong("获取用户信息失败,请稍后再试");
        UserBean.UserInfo userInfo = Applica.getInstance().getLoginUser();
        if (userInfo == null ||
                TextUtils.isEmpty(userInfo.userId)) {
            mAdapter.clearData();
            mAdapter.notifyDataSetChanged();
            mRecyclerView.setVisibility(View.GONE);
            mLoginLinear.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(SpUtil.getFaceLoginUserId()))
                mFaceLoginTv.setVisibility(View.VISIBLE);
            else mFaceLoginTv.setVisibility(View.GONE);
        } else {
            ///退出登录
            List<ItemBean> tBeans = new ArrayList<>();
            // With one row, position 0 is also the last position, so tapping it triggers logout.
            ItemBean button = new ItemBean();
            button.isButton = true;
            tBeans.add(button);
            mAdapter.clearData();
            mAdapter.addData(tBeans);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        // Unregistering on detach stops bus events from reaching a fragment whose views may no
        // longer be shown.
        Applica.getInstance().mBus.unregister(this);
        super.onDetach();
    }

    /**
     * Binds ItemBean rows to item_user_info views; a row is either a label/value pair with a
     * divider or the logout button.
     */
    private static final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        private List<ItemBean> dateList;
        private Context mContext;
        private SuperDialog.OnItemClickListener itemClickListener;

        public ItemAdapter(Context context) {
            this.mContext = context;
            dateList = new ArrayList<>();
        }

        public void addData(List<ItemBean> list) {
            // Null or empty input leaves the current rows unchanged.
            if (list == null || list.isEmpty()) {
                return;
            }
            dateList.addAll(list);
        }

        public void clearData() {
            dateList.clear();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_info, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            ItemBean itemBean = dateList.get(position);
            // Button rows hide the label, value and divider, and value rows hide the button,
            // because recycled holders may have shown the other kind.
            if (itemBean.isButton) {
                holder.itemBtn.setVisibility(View.VISIBLE);
                holder.itemDriver.setVisibility(View.GONE);
                holder.itemData.setVisibility(View.GONE);
                holder.itemName.setVisibility(View.GONE);
            } else {
                holder.itemBtn.setVisibility(View.GONE);
                holder.itemDriver.setVisibility(View.VISIBLE);
                holder.itemData.setVisibility(View.VISIBLE);
                holder.itemName.setVisibility(View.VISIBLE);
                holder.itemName.setText(itemBean.itemName);
                // An empty or null value is shown as blank text; other values are trimmed before
                // display.
                if (TextUtils.isEmpty(itemBean.itemData)) holder.itemData.setText("");
                else holder.itemData.setText(itemBean.itemData.trim());
            }
            holder.itemRelavite.setOnClickListener(v -> {
                // Only the last position reaches the listener, which in the lists built here is
                // the logout button.
                if (position == dateList.size() - 1) {
                    if (itemClickListener != null) itemClickListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dateList.size();
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemRelavite;
            TextView itemName, itemData, itemBtn;
            View itemDriver;

            public ItemViewHolder(View itemView) {
                super(itemView);
                itemRelavite = itemView.findViewById(R.id.item_relative);
                itemName = itemView.findViewById(R.id.item_name);
                itemData = itemView.findViewById(R.id.item_data);
                itemDriver = itemView.findViewById(R.id.item_driver);
                itemBtn = itemView.findViewById(R.id.item_btn);
            }
        }
    }

    /**
     * A row's label and value; rows with isButton set carry neither and are drawn as the logout
     * button.
     */
    private static final class ItemBean {
        public String itemName;
        public String itemData;
        public boolean isButton = false;
    }
}
