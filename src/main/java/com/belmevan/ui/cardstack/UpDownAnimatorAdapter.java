// Slides each card up or down from its old place to its new one.
package com.belmevan.ui.cardstack;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class UpDownAnimatorAdapter extends AnimatorAdapter {
    public UpDownAnimatorAdapter(CardStackView stack) { super(stack); }

    @Override
    protected void move(View card, float fromDy) {
        // Cancels a running slide so it cannot fight the new one.
        card.animate().cancel();
        // Starts from the old place, then eases back to 0, the laid-out place.
        card.setTranslationY(fromDy);
        card.animate().translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
    }
}
