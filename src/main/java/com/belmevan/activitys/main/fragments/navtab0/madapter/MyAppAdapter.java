/*
 * Shows the user's app shortcuts from a data provider in a RecyclerView, with drag-and-drop
 * reordering and a per-item delete mode. A long press vibrates and flags that item for deletion. A
 * tap while any item is flagged only leaves delete mode. Otherwise a tap checks the login, asks
 * the server whether the app may run, and then either opens it in a web activity or asks the
 * listener to reload that position. A static flag shared by every adapter instance blocks taps
 * after one launch until something calls setIsToActivity(true). Several methods cast the provider
 * to MyAppProvider, so it must be one.
 */
package com.belmevan.activitys.main.fragments.navtab0.madapter;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allavex.BaseApplication;
import com.allavex.baseinterface.IBaseActivity;
import com.beans.UserBean;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.framework.xutils.common.AbsCallback;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.beans.AppItem;
import com.belmevan.configs.API;
import com.belmevan.provider.AbstractDataProvider;
import com.belmevan.provider.DataProvider;
import com.belmevan.webmodule.core.XWebActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppAdapter extends RecyclerView.Adapter<MyAppAdapter.MyViewHolder>
        implements DraggableItemAdapter<MyAppAdapter.MyViewHolder> {
    private static final String TAG = "MyAppAdapter";
    /**
     * Rows come from here; the casts in the click handler, onMoveItem, checkUnInstanll and
     * clsUninstan throw unless this is a MyAppProvider.
     */
    private AbstractDataProvider mProvider;
    /**
     * Cleared by a long press in onGetItemDraggableRange and set again in onCheckCanStartDrag;
     * item taps are ignored while it is false.
     */
    private boolean isClick=true;
    /**
     * Told the tapped position when the server answers that the app may not run; may be null.
     */
    private OnItemWorkListener mWorkListener;

    public void setWorkListener(OnItemWorkListener mWorkListener) {
        this.mWorkListener = mWorkListener;
    }

    public interface OnItemWorkListener{
        void reloadData(int position);
    }
    /**
     * Gives the 50 ms pulse on a long press.
     */
    private Vibrator mVibrator;

    public MyAppAdapter(AbstractDataProvider mProvider) {
        this.mProvider = mProvider;
        // With stable ids on, each row's id comes from the provider through getItemId.
        setHasStableIds(true);
        mVibrator= (Vibrator) BaseApplication.getInstance().getSystemService(BaseApplication.VIBRATOR_SERVICE);
    }

    public AbstractDataProvider getmProvider() {
        return mProvider;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's layout_ attributes are not applied.
        View view=View.inflate(parent.getContext(),R.layout.item_myapp,null);
        MyViewHolder viewHolder=new MyViewHolder(view);
        // The click handlers reach the adapter through this reference.
        viewHolder.adapter=this;
        return viewHolder;
    }

    /**
     * Holds the row views and the AppItem last bound to it; onBindViewHolder replaces the item on
     * each bind.
     */
    class MyViewHolder extends AbstractDraggableItemViewHolder {
        RelativeLayout mContainer;
        ImageView mItemLogo;
        TextView mItemText;
        AppItem item=null;
        ImageView myAppDel;
        MyAppAdapter adapter;
        public MyViewHolder(View view){
            super(view);
            mContainer= view.findViewById(R.id.myAppItem);
            mItemText=view.findViewById(R.id.myAppText);
            mItemLogo =view.findViewById(R.id.myAppLogo);
            myAppDel=view.findViewById(R.id.myAppDel);
            view.setOnClickListener(itemClick);
            myAppDel.setOnClickListener(itemDelClick);
        }
        /**
         * Gates run in order: drag in progress, delete mode, launch already started, no login,
         * then the server check.
         */
        View.OnClickListener itemClick=v -> {
            if(!isClick){
                return;
            }
            // When any item is flagged, the tap only clears the flags and passes the current list
            // to AppItem.moveFinish; nothing opens.
            if(adapter.checkUnInstanll()){
                adapter.clsUninstan();
                AppItem.moveFinish((IBaseActivity) v.getContext(), ((MyAppProvider) adapter.getmProvider()).getmData());
                return;
            }
            // Once enterApp has run, taps on every item stop here until setIsToActivity(true) is
            // called.
            if(!getIsToActivity()){
                return;
            }
            if(v.getContext() instanceof IBaseActivity) {
                UserBean.UserInfo userInfo = Applica.getInstance().getLoginUser();
                if(userInfo==null||userInfo.userId==null){
                    ToastUtils.showShort("请先登录");
                    return;
                }
                // The position is taken at tap time, so reloadData gets the row that was tapped
                // even if the reply comes later.
                checkAppCanRunning(userInfo.userId,userInfo.employeeType, item.APPID, item.APPURL, v.getContext(),getAdapterPosition());
            }
        };
        /**
         * With no user logged in, delete mode is cleared before the delete; the delete runs in
         * either case.
         */
        View.OnClickListener itemDelClick=v -> {
            if(Applica.getInstance().getLoginUser()==null){
                adapter.clsUninstan();
            }
            AppItem.delApp(v.getContext(), item);
        };
        /**
         * The decision is made in onFinished, after the request ends, whatever its outcome.
         */
        private void checkAppCanRunning(String uId,String userType,String appId,String appUrl,Context context,int position){
            Log.i(TAG, "userId="+uId+" userType="+userType+" appId="+appId+" appUrl="+appUrl);
            API.appCanRuning canRuning=new API.appCanRuning(uId,userType, appId);
            canRuning.sendRequestPost(new AbsCallback<String>(){
                @Override
                public void onSuccess(String obj) {
                    super.onSuccess(obj);

                }

                @Override
                public void onFinished() {
                    // An empty reply or one that does not parse opens the app anyway. A missing
                    // "data" key also makes getInt throw and opens it. {"data":1} opens it, and
                    // {"data":0} only calls reloadData(position).
                    String result=getResult();
                    if(TextUtils.isEmpty(result)){
                        enterApp(context, appUrl,appId);
                        return;
                    }
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        int data=jsonObject.getInt("data");
                        if(data==1){
                            enterApp(context, appUrl,appId);
                        }else{
                            if(mWorkListener!=null){
                                mWorkListener.reloadData(position);
                            }
                        }
                    } catch (JSONException e) {
                        enterApp(context, appUrl,appId);
                    }
                }
            });
        }

        private void enterApp(Context context, String appUrl,String appId) {
            // Closing the shared gate before the launch makes any further tap do nothing until the
            // gate is reopened.
            setIsToActivity(false);
            XWebActivity.toXWebActivity(context, appId,"", appUrl, "",
                    false);
        }
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // The position is also stored as the view's tag.
        AbstractDataProvider.Data data = mProvider.getItem(position);
        AppItem item= (AppItem) data.getData();
        // The logo address is a fixed base path with the item's APPHEADIMG appended.
        String url="http://dop.school.example/app/app/mobile/"+ item.APPHEADIMG;
        holder.item=item;
        holder.mItemText.setText(item.APPNAME);
        Glide.with(holder.mItemLogo).load(url).into(holder.mItemLogo);
        // The delete badge shows only on items flagged by a long press.
        if(item.unInstan){
            holder.myAppDel.setVisibility(View.VISIBLE);
        }else{
            holder.myAppDel.setVisibility(View.GONE);
        }
        final int dragState = holder.getDragStateFlags();
        // The background changes only when the library marks the drag state as updated; an active
        // item takes precedence over the dragging state.
        if (((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0)) {
            int bgResId;
            if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;
                // need to clear drawable state here to get correct appearance of the dragging item.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && holder.mContainer.getForeground() != null) {
                    holder.mContainer.getForeground().setState(new int[]{});
                }
            } else if ((dragState & Draggable.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.bg_item_dragging_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }
            holder.mContainer.setBackgroundResource(bgResId);
        }
    }

    /**
     * The flag is static, so it is shared by every adapter and holder.
     */
    public static synchronized void setIsToActivity(boolean isclick) {
        isToActivity=isclick;
    }

    private static boolean isToActivity=true;
    private static synchronized boolean getIsToActivity(){
        return isToActivity;
    }

    @Override
    public long getItemId(int position) {
        return mProvider.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return mProvider.getItem(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mProvider.getCount();
    }

    /**
     * The default mode shifts the items between the two positions; any other mode swaps just the
     * two. ORDERPOS is then rewritten to match the list index. Example: a default move from 0 to 2
     * in [A,B,C] gives [B,C,A] with ORDERPOS B=0, C=1, A=2.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        if (mItemMoveMode == RecyclerViewDragDropManager.ITEM_MOVE_MODE_DEFAULT) {
            mProvider.moveItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } else {
            mProvider.swapItem(fromPosition, toPosition);
            notifyDataSetChanged();
        }
        List<AppItem> appitems=((MyAppProvider)mProvider).getmData();
        for(int i=0;i<appitems.size();i++){
            AppItem item=appitems.get(i);
            item.ORDERPOS=i;
        }
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        isClick=true;
        return true;
    }

    /**
     * Used as the long-press hook. It clears the old flags, flags this position, blocks taps and
     * vibrates. It returns null, so no range limit is set.
     */
    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        if(checkUnInstanll()){
            clsUninstan();
        }
        if(mProvider instanceof MyAppProvider) {
            ((MyAppProvider) mProvider).setDelete(position, true);
        }
        isClick=false;
        mVibrator.vibrate(50);
        return null;
    }

    @Override
    public void onItemDragStarted(int position) {
    }
    /**
     * Returns true if any item is flagged; an empty list gives false.
     */
    public boolean checkUnInstanll(){
        List<AppItem> appitems=((DataProvider)mProvider).getmData();
        for(int i=0;i<appitems.size();i++){
            AppItem item=appitems.get(i);
            if(item.unInstan){
                return true;
            }
        }
        return false;
    }
    /**
     * Each flagged item is cleared through setDelete, which also redraws its row.
     */
    public void clsUninstan(){
        List<AppItem> appItems=((DataProvider)mProvider).getmData();
        for(int i=0;i<appItems.size();i++){
            AppItem item=appItems.get(i);
            if(item.unInstan){
                ((MyAppProvider)mProvider).setDelete(i, false);
            }
        }
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {

    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // A drop is allowed at any position.
        return true;
    }

    private int mItemMoveMode=RecyclerViewDragDropManager.ITEM_MOVE_MODE_DEFAULT;
    /**
     * Returns the adapter for chaining; the mode takes effect on the next onMoveItem.
     */
    public MyAppAdapter setItemMoveMode(int mode){
        mItemMoveMode=mode;
        return this;
    }
    /**
     * Lets the drag state constants be named as Draggable.STATE_FLAG_*.
     */
    private interface Draggable extends DraggableItemConstants {
    }
}
