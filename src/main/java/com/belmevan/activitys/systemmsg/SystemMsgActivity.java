/*
 * Hosts the system message list fragment beneath a title bar. When a detail screen opened from
 * that fragment reports a deletion, it asks the fragment to reload its data.
 */
package com.belmevan.activitys.systemmsg;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allavex.BaseActivity;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.belmevan.R;
import com.belmevan.activitys.main.fragments.navtab3.fragments.SysMsgFragment;
import com.belmevan.ui.buttom.ButtonRectangle;

/**
 * 系统消息Activity
 */
@ContentView(R.layout.activity_systemmsg)
public class SystemMsgActivity extends BaseActivity {
    private static final String titleText = "系统消息";

    @ViewInject(R.id.title_back)
    ButtonRectangle back;
    @ViewInject(R.id.title_Logo)
    ImageView titleLogo;
    @ViewInject(R.id.title_text)
    TextView title;
    @ViewInject(R.id.title_outher_logo)
    ImageView outher_logo;
    /**
     * The message list comes from the fragment declared in the layout.
     */
    @ViewInject(R.id.sysMsgFragment)
    Fragment sysMsgFragment;

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void requestPermissionSuccess() {
    }

    @Override
    protected void initAfter() {
        setScreen(findViewById(R.id.title_bar));
        titleLogo.setVisibility(View.GONE);
        title.setText(titleText);
        back.setVisibility(View.VISIBLE);
        // The title bar has no extra action here, so its logo is hidden.
        outher_logo.setVisibility(View.GONE);//控制显示或者隐藏
        back.setOnClickListener(v -> {
            finish(true);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This matches the detail page's setResult(101). The fragment reloads only when both the
        // request code and the result code match, and it is looked up through the fragment manager
        // by its layout id.
        if (requestCode == SysMsgFragment.DEL_MSG && resultCode == 101)
            ((SysMsgFragment) getSupportFragmentManager().findFragmentById(R.id.sysMsgFragment)).gerNetData();
    }


}
