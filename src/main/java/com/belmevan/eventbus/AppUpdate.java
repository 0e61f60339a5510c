/*
 * Pairs an AppItem with an integer status in one public-field holder object.
 */
package com.belmevan.eventbus;

import com.belmevan.beans.AppItem;

public class AppUpdate {
    public AppItem item = null;
    public int status = 0;

    public AppUpdate(AppItem item, int status) {
        this.item = item;
        this.status = status;
    }
}
