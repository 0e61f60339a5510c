/*
 * Shows one system message passed in through intent extras and lets the user delete it on the
 * server. On a successful delete it returns result code 101, which SystemMsgActivity checks to
 * reload its list.
 */
package com.belmevan.activitys.sysmsgdetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavex.BaseActivity;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.configs.API;
import com.belmevan.sbase.SBaseActivity;
import com.belmevan.ui.buttom.ButtonRectangle;
import com.belmevan.ui.dialog.PublicDialog;

/**
 * 系统消息详情
 */
@ContentView(R.layout.activity_system_msg_detail)
public class SystemMsgDetailActivity extends SBaseActivity {

    /**
     * These keys are used to read the message's time, content and id from the starting intent.
     */
    public final static String TIME = "time";
    public final static String CONTENT = "content";
    public final static String MSGID = "msgid";
    String time;
    String content;
    String msgid;
    @ViewInject(R.id.sysmsxq_time)
    TextView sysmsxq_time;
    @ViewInject(R.id.sysmsxq_content)
    TextView sysmsxq_content;
    @ViewInject(R.id.title_back)
    ButtonRectangle title_back;
    @ViewInject(R.id.title_bar)
    View title_bar;
    @ViewInject(R.id.title_outher)
    ButtonRectangle title_outher;
    @ViewInject(R.id.title_outher_logo)
    ImageView title_outher_logo;
    @ViewInject(R.id.title_text)
    TextView title_text;

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    protected void initAfter() {
        setScreen(title_bar);

        time = getIntent().getStringExtra(TIME);
        content = getIntent().getStringExtra(CONTENT);
        msgid = getIntent().getStringExtra(MSGID);

        title_back.setOnClickListener(v -> finish(true));
        title_outher.setVisibility(View.VISIBLE);
        title_outher_logo.setVisibility(View.VISIBLE);
        // The title bar's extra button is reused as a delete control with a clear icon.
        title_outher_logo.setImageResource(R.mipmap.ser_clear);

        title_outher.setOnClickListener(v -> {
            delMsg();
        });
        title_text.setText("消息详情");
        sysmsxq_content.setText(content);
        sysmsxq_time.setText(time);

    }

    /**
     * 删除单个消息通知
     */
    public void delMsg() {
        // The request sends the logged-in user id together with the message id taken from the
        // intent.
        Object[] os = {((Applica) mApplica).getLoginUserId(), msgid};
        API.removeMyPush push = new API.removeMyPush(os);
        final PublicDialog pd = new PublicDialog(this);
        pd.show("删除消息...");
        push.sendRequestPost(new AbsCallback<String>() {
            @Override
            public void onFinished() {
                // The dialog is closed before the result is checked, so it goes away on both
                // success and failure.
                RemovePush jsonBean = getJsonBean(RemovePush.class);
                pd.cancel();
                // A missing body or a false result counts as a failure: the page stays open and
                // shows a toast.
                if (null == jsonBean || !jsonBean.result) {
                    BaseActivity.Toast("删除消息未完成！");
                } else {
                    // Code 101 tells the opening activity that the message was removed.
                    setResult(101);
                    finish(true);
                }
            }
        });
    }

    /**
     * This class matches the delete response; only result is read to decide success.
     */
    public static class RemovePush {
        public int code;
        public String msg;
        public boolean result;
    }


}
