/*
 * Lets the activity push the all/downloaded toggle to each page.
 */
package com.belmevan.activitys.appcenter;

public interface IUpdateType {
    void updateType(boolean isAll);
}
