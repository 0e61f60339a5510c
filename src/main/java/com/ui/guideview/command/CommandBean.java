// One guide step: the view to point at, its text, and a value handed back to the caller.
package com.ui.guideview.command;

import android.view.View;

public class CommandBean {
    public View target;
    public String text;
    /**
     * The overlay never reads this value; the caller gets it back with the bean through
     * OnStepClick.
     */
    public int pos;

    public CommandBean(View target, String text, int pos) {
        this.target = target;
        this.text = text;
        this.pos = pos;
    }
}
