/*
 * Runs the model's tag request, and in onFinished always hands the view a new list. The list is
 * empty when the request failed or the reply had no data, so updateUserTag never receives null
 * from here.
 */
package com.belmevan.activitys.main.fragments.navtab1;

import com.framework.xutils.common.AbsCallback;
import com.belmevan.beans.JsonTag;
import com.belmevan.sutils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

public class NavTab1PresenterImpl extends NavTab1Contract.NavTab1Presenter {
    @Override
    public void getUserTag(Object[] params) {
        mModle.getUserTag(new AbsCallback<String>() {
            @Override
            public void onFinished() {
                List<JsonTag.TagBean> tags=new ArrayList<>();
                if(getIsSucces()){
                    JsonTag tag=getJsonBean(JsonTag.class);
                    if(ModelUtils.isNotNull(tag)&& ModelUtils.isNotNull(tag.data)){
                        tags.addAll(tag.data);
                    }
                }
                mView.updateUserTag(tags);
            }
        },params);
    }
}
