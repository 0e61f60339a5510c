/*
 * Shows the logged-in user's system messages in a list. init builds an adapter over messList and
 * starts the first request. gerNetData posts the user id to the message API, absCall turns the
 * reply into a list, and updateUI replaces the rows shown. The isLoadData flag is set in
 * gerNetData and cleared in updateUI, so only one request is out at a time. A user change or a tap
 * on the empty-state text asks again, and tapping a row opens the message detail screen for a
 * result.
 */
package com.belmevan.activitys.main.fragments.navtab3.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allavex.BaseFragment;
import com.allavex.adapter.RecyclerAdapter;
import com.allavex.adapter.RecyclerAdapterHelper;
import com.allavex.baseinterface.IBaseActivity;
import com.beans.UserBean;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.sysmsgdetail.SystemMsgDetailActivity;
import com.belmevan.beans.MyMessageJson;
import com.belmevan.configs.API;
import com.belmevan.sutils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的系统消息
 */
@ContentView(R.layout.fragment_my_sysmsg)
public class SysMsgFragment extends BaseFragment implements IUpdateUser {
    /**
     * Request code handed to toActivityResult when a row opens the detail screen.
     */
    public final static int DEL_MSG = 0x65;

    @ViewInject(R.id.my_sysmsgList)
    RecyclerView sysmsgList;
    @ViewInject(R.id.sysmsg_notdata)
    TextView sysmsg_notdata;

    Applica mApp = Applica.getInstance();
    protected EventBus mBus = mApp.mBus;

    /**
     * Request arguments for getMyPush; the first two entries stay fixed and only index 2 is
     * overwritten with the current user id before each call.
     */
    Object[] params = {Integer.MAX_VALUE, 0, ""};
    final List<MyMessageJson.MyMessage> messList = new ArrayList<>();
    RecyclerAdapter<MyMessageJson.MyMessage> recAdapter = null;

    /**
     * True while a message request is out; it is checked and set under the instance lock in
     * gerNetData and cleared in updateUI.
     */
    boolean isLoadData = false;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static final Fragment getInstan() {
        Fragment fragment = new SysMsgFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void init() {
        recAdapter = new RecyclerAdapter<MyMessageJson.MyMessage>(getContext(), messList, new int[]{R.layout.item_mysysmsg}) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, MyMessageJson.MyMessage item) {
                helper.setText(R.id.item_mysysmsgName, item.CONTENT);
                helper.setText(R.id.item_mysysmsgText, item.CREATETIME);

                // Each bound row gets a new listener that opens SystemMsgDetailActivity with the
                // message id, text and time; nothing happens if the row's context is not an
                // IBaseActivity.
                helper.getItemView().setOnClickListener(view -> {
                    if (view.getContext() instanceof IBaseActivity) {
                        IBaseActivity iBaseActivity = ((IBaseActivity) view.getContext());
                        Intent intent = new Intent(view.getContext(), SystemMsgDetailActivity.class);
                        intent.putExtra(SystemMsgDetailActivity.MSGID, item.MSGID);
                        intent.putExtra(SystemMsgDetailActivity.CONTENT, item.CONTENT);
                        intent.putExtra(SystemMsgDetailActivity.TIME, item.CREATETIME);
                        iBaseActivity.toActivityResult(DEL_MSG, 0, intent);
                    }
                });
            }
        };
        sysmsgList.setLayoutManager(new LinearLayoutManager(getContext()));
        sysmsgList.setAdapter(recAdapter);
        gerNetData();
        // The empty-state text is visible only when no messages are shown, so tapping it retries
        // the load.
        sysmsg_notdata.setOnClickListener((v) -> gerNetData());
    }

    /**
     * Returns at once while a request is pending, so repeated taps or user updates do not stack
     * requests; the flag clears only when the callback reaches updateUI.
     */
    public synchronized void gerNetData() {
        if (isLoadData) {
            return;
        }
        isLoadData = true;

        // The user id is read again on every call, so a login change is picked up.
        params[2] = mApp.getLoginUserId();
        new API.getMyPush(params).sendRequestPost(absCall);
    }

    AbsCallback<String> absCall = new AbsCallback<String>() {
        @Override
        public void onFinished() {
            // A failed request, a null body or an empty data list all leave tempList empty, so
            // updateUI still runs, clears isLoadData and shows the empty-state text.
            List<MyMessageJson.MyMessage> tempList = new ArrayList<>();
            if (getIsSucces()) {
                MyMessageJson myMessageJson = getJsonBean(MyMessageJson.class);
                if (ModelUtils.isNotNull(myMessageJson) && ModelUtils.isNotNull(myMessageJson.data) && myMessageJson.data.size() > 0) {
                    tempList.addAll(myMessageJson.data);
                }
            }
            updateUI(tempList);
        }
    };

    /**
     * Replaces the whole list rather than appending: messList is cleared and refilled, and the
     * adapter is cleared and given messList again. The empty-state text is shown only when data is
     * empty.
     */
    public synchronized void updateUI(List<MyMessageJson.MyMessage> data) {
        isLoadData = false;
        sysmsg_notdata.setVisibility(View.GONE);
        if (data.size() == 0) {
            sysmsg_notdata.setVisibility(View.VISIBLE);
        }
        messList.clear();
        if (data.size() > 0) {
            messList.addAll(data);
        }
        // recAdapter is null until init has run.
        if (recAdapter != null) {
            recAdapter.clear();
            recAdapter.addAll(messList);
        }
    }

    @Override
    public void updateUser(UserBean.UserInfo userInfo) {
        gerNetData();
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }
}
