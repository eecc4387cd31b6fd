// Stand-in for AlertView (com.bigkoo), which no reachable registry serves: a dialog with the title,
// the message and one button a label; a tap on button i closes it and calls onItemClick(this, i),
// the cancel button with -1.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public enum Style {
        Alert
    }

    private final AlertDialog mDialog;

    /**
     * The style argument goes unused in this stub, which always builds a platform AlertDialog with
     * a column of buttons, unlike the library, where the style picks between its alert and
     * action-sheet layouts.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        List<String> labels = new ArrayList<>();
        if (destructive != null) labels.addAll(Arrays.asList(destructive));
        if (others != null) labels.addAll(Arrays.asList(others));
        if (cancel != null) labels.add(cancel);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        mDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setView(buttons).create();
        for (int i = 0; i < labels.size(); i++) {
            final int position = cancel != null && i == labels.size() - 1 ? -1 : i;
            Button button = new Button(context);
            button.setText(labels.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(AlertView.this, position);
                    }
                }
            });
            buttons.addView(button);
        }
    }

    public AlertView setCancelable(boolean isCancelable) {
        mDialog.setCancelable(isCancelable);
        return this;
    }

    public void show() {
        mDialog.show();
    }
}
