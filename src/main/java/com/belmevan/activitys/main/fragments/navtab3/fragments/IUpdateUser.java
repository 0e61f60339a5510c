/*
 * Callback the tab's pages implement so NavTab3Fragment can push updated user info.
 */
package com.belmevan.activitys.main.fragments.navtab3.fragments;

import com.beans.UserBean;

public interface IUpdateUser {

    /**
     * 用户信息修改成功-更新信息
     * @param userInfo
     */
    void updateUser(UserBean.UserInfo userInfo);
}
