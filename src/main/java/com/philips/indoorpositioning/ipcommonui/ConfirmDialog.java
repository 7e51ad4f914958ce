/*
 * Shows a modal confirmation dialog whose texts and listener are stored on the object and applied
 * to the views only in onCreate, which runs when the dialog is first shown, so setTexts must come
 * before show; the static show helper keeps that order. Back presses and touches outside are
 * ignored, so only the ok or cancel button closes it, reporting to the listener first and then
 * dismissing.
 */
package com.philips.indoorpositioning.ipcommonui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ConfirmDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private Listener listener;
    private String title;
    private String message;
    private String okText;
    private String cancelText;

    public ConfirmDialog(Context context) {
        super(context, Styles.AppDialog);
    }

    /**
     * Note the argument order: message comes before title here, while setTexts takes title first.
     */
    public static ConfirmDialog show(Context context, String message, String title, String okText, String cancelText, Listener listener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTexts(title, message, okText, cancelText);
        dialog.setListener(listener);
        dialog.show();
        return dialog;
    }

    private void setTextById(int viewId, String text) {
        TextView view = findViewById(viewId);
        // A layout without one of these ids simply keeps its other texts.
        if (view != null) view.setText(text);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTexts(String title, String message, String okText, String cancelText) {
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    @Override
    public void onBackPressed() {
        // back press is ignored
    }

    @Override
    public void onClick(View v) {
        // Without a listener either button just dismisses the dialog.
        if (listener != null) {
            if (Ids.ok == v.getId()) {
                listener.onOk();
            } else if (Ids.cancel == v.getId()) {
                listener.onCancel();
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.dialog_alert);
        setTextById(Ids.title, title);
        setTextById(Ids.message, message);
        setTextById(Ids.ok, okText);
        setTextById(Ids.cancel, cancelText);
        // With no okText only cancel stays, shown even if cancelText is null; with both texts the
        // spacer between the buttons is made visible; with okText but no cancelText the cancel
        // button is hidden.
        if (okText == null) findViewById(Ids.ok).setVisibility(View.GONE);
        else if (cancelText != null) findViewById(Ids.spacer).setVisibility(View.VISIBLE);
        else findViewById(Ids.cancel).setVisibility(View.GONE);
        findViewById(Ids.ok).setOnClickListener(this);
        findViewById(Ids.cancel).setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public interface Listener {
        void onCancel();

        void onOk();
    }
}
