/*
 * Lets page fragments add their own steps to the first-run guide list.
 */
package com.belmevan.activitys.main;

import com.ui.guideview.command.CommandBean;

import java.util.List;

public interface IPrompt {
    void prompt(List<CommandBean> commandBeans);
}
