/*
 * Shows a paged list of apps for one group, with download and uninstall buttons. getInstance
 * stores the group in the fragment's arguments. init reads it, registers on the event bus, sets up
 * the adapter and loads the first page. getNetData fills the shared params array and posts a
 * request. Its callback hands the result to updateList, which replaces or extends appList by load
 * mode and then reapplies the all/downloaded filter through updateType. AppUpdate events trigger a
 * full refresh.
 */
package com.belmevan.activitys.appcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.allavex.BaseActivity;
import com.allavex.BaseFragment;
import com.allavex.adapter.RecyclerAdapter;
import com.allavex.adapter.RecyclerAdapterHelper;
import com.bumptech.glide.Glide;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.beans.AppBean;
import com.belmevan.beans.AppItem;
import com.belmevan.beans.AppTypeJson;
import com.belmevan.configs.API;
import com.belmevan.eventbus.AppUpdate;
import com.belmevan.sutils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * A simple {@link Fragment} subclass.
 */
@ContentView(R.layout.fragment_appcenter)
public class AppTypeFragment extends BaseFragment  implements XRecyclerView.LoadingListener, IUpdateType{

    private static final String APP_TYPE = "apptype";

    private Applica mApp = Applica.getInstance();
    /**
     * Page size, also sent as params[0].
     */
    private int pagerSize = 15;
    /**
     * Offset of the next page: reset to 0 by initial and refresh loads, advanced by each result's
     * size.
     */
    private int startPos = 0;
    /**
     * Positional request arguments: [0] page size, [1] offset, [2] group id, [3] login user id,
     * [4] user type. [2] is set in init; [1], [3] and [4] are refreshed before each request.
     */
    private Object[] params = {pagerSize, 0, "", "" ,""};
    /**
     * Full unfiltered list; the adapter shows either this list or a filtered copy.
     */
    private final List<AppItem> appList = new ArrayList<>();
    @ViewInject(R.id.appCenter_list)
    XRecyclerView appCenter_list;
    private RecyclerAdapter<AppItem> recAdapter = null;

    @ViewInject(R.id.appCenter_notData)
    TextView notData;

    public AppTypeFragment() {
        // Required empty public constructor
    }


    /**
     * INIT and RESH restart at offset 0 and replace the list; UP appends the next page.
     */
    private static final int LOAD_INIT=0, LOAD_RESH=1, LOAD_UP=2;
    /**
     * The group is stored as a Serializable argument, which init requires.
     */
    public static Fragment getInstance(AppTypeJson.AppType type)
    {
        AppTypeFragment selffragment = new AppTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(APP_TYPE, type);
        selffragment.setArguments(bundle);
        return selffragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in init.
        mApp.mBus.unregister(this);
    }

    @Override
    public void init() {
        mApp.mBus.register(this);

        // Missing arguments or group throws, so the fragment must be created through getInstance.
        if (getArguments() == null){
            throw new NullPointerException("抱歉，应用类型丢失");
        }
        AppTypeJson.AppType type = (AppTypeJson.AppType) getArguments().getSerializable(APP_TYPE);
        if (type == null){
            throw new NullPointerException("抱歉，应用类型丢失");
        }
        params[2] = type.GROUPID;
        params[4] = mApp.getUserType();
        appCenter_list.setLoadingListener(this);
        appCenter_list.setLayoutManager(new LinearLayoutManager(getContext()));
        appCenter_list.setRefreshProgressStyle(25);
        appCenter_list.setLoadingMoreProgressStyle(4);
        // The empty view also acts as a retry button, set up below.
        appCenter_list.setEmptyView(notData);

        recAdapter = new RecyclerAdapter<AppItem>(getContext(),
                appList, new int[]{
                R.layout.item_appcenter_app
        }) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, AppItem appItem) {
                String url = "http://apps.example/app/app/mobile/"+appItem.APPHEADIMG;
                helper.setText(R.id.item_appcenter_name,"名称:"+appItem.APPNAME);
                helper.setText(R.id.item_appcenter_content,"描述:"+appItem.APPDETAIL);
                // The action button shows only for items passing AppItem.checkApp. DOWNLOAD 0
                // labels it download; other values label it uninstall.
                if (AppItem.checkApp(appItem)){
                    helper.getView(R.id.item_appcenter_down).setVisibility(View.VISIBLE);
                    if (appItem.DOWNLOAD == 0){
                        helper.setText(R.id.item_appcenter_down,"下载");
                    }else{
                        helper.setText(R.id.item_appcenter_down,"卸载");
                    }
                }else{
                    helper.getView(R.id.item_appcenter_down).setVisibility(View.INVISIBLE);
                }
                Glide.with(context).load(url).into((ImageView) helper.getView(R.id.item_appcenter_logo));
                // The tag carries the row's current item, so the listener acts on it even after
                // the view is recycled.
                helper.getView(R.id.item_appcenter_down).setTag(appItem);
                helper.getView(R.id.item_appcenter_down).setOnClickListener(v->{
                    final AppItem it = (AppItem) v.getTag();
                    if (it.DOWNLOAD == 0){
                        AppItem.addApp(AppTypeFragment.this.getContext(),it);
                    }else{
                        AppItem.delApp(AppTypeFragment.this.getContext(),it);
                    }
                });
                helper.getItemView().setOnClickListener(v->{

                });
            }

        };
        appCenter_list.setAdapter(recAdapter);
        getNetData(LOAD_INIT);
        // Tapping the empty view shows "loading…" and refreshes.
        notData.setOnClickListener(v->{
            notData.setText("加载中...");
            getNetData(LOAD_RESH);
        });
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Subscribe
    public void updateData(AppUpdate event){
        // The refresh is posted through the application's handler rather than run in the
        // subscriber's thread.
        mApp.handler.post(() -> getNetData(LOAD_RESH));
    }


    /**
     * Stops both loading indicators, then advances the offset. For example, a first page of 15
     * makes startPos 15, and a later load-more of 7 makes it 22. An empty initial or refresh
     * result shows "no data"; an empty load-more toasts "no more data right now".
     */
    public void updateList(List<AppItem> list , int type){
        appCenter_list.loadMoreComplete();
        appCenter_list.refreshComplete();
        startPos += list.size();
        if (type == LOAD_INIT || type == LOAD_RESH){
            appList.clear();
            if (list.size() == 0){
                notData.setText("没有数据");
            }
        }
        if (type == LOAD_UP && list.size()==0){
            BaseActivity.Toast("这会儿没有更多数据~");
        }
        appList.addAll(list);
        // Reapplies the current filter so new items respect the active mode.
        updateType(isShowAll);
    }

    private  void getNetData(int type){
        if (type == LOAD_INIT || type == LOAD_RESH){
            startPos = 0;
        }
        params[1] = startPos;
        params[3] = mApp.getLoginUserId();
        params[4] = mApp.getUserType();
        // On failure the callback passes an empty list, so updateList still stops the indicators.
        new API.getApp(params).sendRequestPost(new AbsCallback<String>() {
            @Override
            public void onFinished() {
                List<AppItem> list = new ArrayList<>();
                if (this.getIsSucces()) {
                    AppBean itemType = this.getJsonBean(AppBean.class);
                    if (ModelUtils.isNotNull(itemType) && ModelUtils.isNotNull(itemType.data) &&  itemType.data.size()>0){
                        list.addAll(itemType.data);
                    }
                }
                AppTypeFragment.this.updateList(list, type);
            }
        });
    }

    @Override
    public void onRefresh() {
        startPos = 0;
        getNetData(LOAD_RESH);
    }

    @Override
    public void onLoadMore() {
        getNetData(LOAD_UP);
    }
    /**
     * Current filter mode; starts as all, matching the activity's initial toggle state.
     */
    private boolean isShowAll = true;
    @Override
    public void updateType(boolean isAll) {
        isShowAll = isAll;
        // Exceptions are printed and ignored, for example when this runs before init has created
        // recAdapter.
        try{
            if (!isShowAll){
                // Filters a copy, so appList keeps every item and switching back to all restores
                // them.
                final List<AppItem> t = new ArrayList<>(appList);
                for(int i = 0; i<t.size(); i++){
                    if (t.get(i).DOWNLOAD==0){
                        t.remove(i);
                        // Steps back after a removal so the element shifted into slot i is checked
                        // too. For example, DOWNLOAD values [0,0,1] end as [1].
                        i--;
                    }
                }
                recAdapter.replaceAll(t);
            }else {
                recAdapter.replaceAll(appList);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
