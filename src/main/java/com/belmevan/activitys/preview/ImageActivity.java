/*
 * Activity whose initAfter is empty, so it sets up nothing beyond its base class.
 */
package com.belmevan.activitys.preview;

import com.allavex.BaseActivity;

public class ImageActivity  extends BaseActivity {
    @Override
    protected void initAfter() {

    }

}
