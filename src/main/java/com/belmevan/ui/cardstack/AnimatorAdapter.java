// Moves a card from its old place to its new one when the stack changes its expanded card.
package com.belmevan.ui.cardstack;

import android.view.View;

public abstract class AnimatorAdapter {
    protected final CardStackView stack;

    /**
     * move is called from the stack's layout pass, once for each card placed after a select.
     */
    public AnimatorAdapter(CardStackView stack) { this.stack = stack; }

    // card is already laid out at its new place; fromDy is its old place minus the new one
    protected abstract void move(View card, float fromDy);
}
