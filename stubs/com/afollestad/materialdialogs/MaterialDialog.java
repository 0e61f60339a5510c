// Stand-in for MaterialDialog 0.9 (com.afollestad.materialdialogs, built on the old support library): its builder on an AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class MaterialDialog extends AlertDialog {
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final Builder b;

    MaterialDialog(Builder b) {
        super(b.context);
        this.b = b;
        if (b.title != null) setTitle(b.title);
        if (b.content != null) setMessage(b.content);
        setCancelable(b.cancelable);
        if (b.positiveText != null) setButton(BUTTON_POSITIVE, b.positiveText, (DialogInterface.OnClickListener) null);
        if (b.negativeText != null) setButton(BUTTON_NEGATIVE, b.negativeText, (DialogInterface.OnClickListener) null);
    }

    @Override
    public void show() {
        super.show();
        wire(BUTTON_POSITIVE, DialogAction.POSITIVE, b.onPositive, b.positiveColor);
        wire(BUTTON_NEGATIVE, DialogAction.NEGATIVE, b.onNegative, b.negativeColor);
    }

    private void wire(int which, DialogAction action, SingleButtonCallback cb, Integer color) {
        Button button = getButton(which);
        if (button == null) return;
        if (color != null) button.setTextColor(color);
        button.setOnClickListener(v -> {
            if (cb != null) cb.onClick(this, action);
            if (b.autoDismiss) dismiss();
        });
    }

    public static class Builder {
        final Context context;
        CharSequence title, content, positiveText, negativeText;
        Integer positiveColor, negativeColor;
        boolean cancelable = true, autoDismiss = true;
        SingleButtonCallback onPositive, onNegative;

        public Builder(Context context) { this.context = context; }

        public Builder title(CharSequence t) { title = t; return this; }

        public Builder content(CharSequence c) { content = c; return this; }

        public Builder positiveText(CharSequence t) { positiveText = t; return this; }

        public Builder negativeText(CharSequence t) { negativeText = t; return this; }

        public Builder positiveColor(int c) { positiveColor = c; return this; }

        public Builder negativeColor(int c) { negativeColor = c; return this; }

        public Builder cancelable(boolean c) { cancelable = c; return this; }

        public Builder autoDismiss(boolean a) { autoDismiss = a; return this; }

        public Builder onPositive(SingleButtonCallback cb) { onPositive = cb; return this; }

        public Builder onNegative(SingleButtonCallback cb) { onNegative = cb; return this; }

        public MaterialDialog build() { return new MaterialDialog(this); }

        public MaterialDialog show() {
            MaterialDialog d = build();
            d.show();
            return d;
        }
    }
}
