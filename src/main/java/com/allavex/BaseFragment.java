package com.allavex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.allavex.baseinterface.IBaseActivity;
import com.framework.xutils.x;
import com.permission.AcpListener;
import com.utils.ScreenUtils;

import java.util.List;

// Base fragment: inflates and injects the @ContentView layout once, keeps it in rootView and runs init().
public abstract class BaseFragment extends Fragment {
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a reused rootView is first detached from the
        // container it was last added to.
        if (rootView != null) {
            // The view outlives onDestroyView (pager pages), so init runs only once per instance.
            if (rootView.getParent() instanceof ViewGroup) ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }
        rootView = x.view().inject(this, inflater, container);
        // Without permissions init runs at once, and also when the host is not an IBaseActivity,
        // since nothing can ask for them.
        String[] per = getPermissions();
        FragmentActivity act = getActivity();
        if (per != null && per.length > 0 && act instanceof IBaseActivity) {
            ((IBaseActivity) act).requestPermiss(per, new AcpListener() {
                @Override
                public void onGranted() {
                    init();
                }

                // When the permissions are refused, init never runs for this fragment.
                @Override
                public void onDenied(List<String> permissions) {
                }
            });
        } else {
            init();
        }
        return rootView;
    }

    public void init() {
    }

    /**
     * The default empty array means no permission request, so init runs directly.
     */
    public String[] getPermissions() {
        return new String[0];
    }

    // Sizes the status-bar spacer of a title bar to the status bar height (as BaseActivity.setScreen(View)).
    public void setStatusBar(View view) {
        if (view == null || getContext() == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) return;
        lp.height = ScreenUtils.getStatusHeight(getContext());
        view.setLayoutParams(lp);
    }

    /**
     * For the flag, see toActivity(Intent, int).
     */
    public void toActivity(Class<?> cls, int flag) {
        toActivity(new Intent(getContext(), cls), flag);
    }

    // A nonzero flag finishes the host activity after starting the new one.
    public void toActivity(Intent intent, int flag) {
        startActivity(intent);
        if (flag != 0 && getActivity() != null) getActivity().finish();
    }
}
