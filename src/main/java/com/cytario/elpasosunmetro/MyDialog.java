/*
 * Building a MyDialog shows a non-cancelable alert from the dialog_ui layout with the given title
 * and text; the OK button and the cancel icon both call the caller's dismiss listener with the
 * created dialog.
 */
package com.cytario.elpasosunmetro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class MyDialog extends AlertDialog.Builder {

    protected MyDialog(Context context, String title, String descriptionText, final DialogInterface.OnDismissListener dismissListener) {
        super(context);
        setCancelable(false);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_ui, null);

        TextView tv_title = dialogView.findViewById(R.id.title);
        TextView tv_descriptionText = dialogView.findViewById(R.id.description_text);
        tv_title.setText(title);
        tv_descriptionText.setText(descriptionText);

        Button bt_ok = dialogView.findViewById(R.id.button_ok);
        ImageButton ib_cancel=dialogView.findViewById(R.id.icon_cancel);
        setView(dialogView);
        // create must follow setView so the dialog holds the inflated view; both click handlers
        // capture this instance.
        AlertDialog dialog = create();

        // The buttons call onDismiss directly without dismissing, so closing the dialog is the
        // listener's job; back presses are ignored because it is not cancelable.
        bt_ok.setOnClickListener(v -> dismissListener.onDismiss(dialog));
        ib_cancel.setOnClickListener(v -> dismissListener.onDismiss(dialog));
        dialog.show();
    }
}
