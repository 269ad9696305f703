// Stand-in for LoadingDialog (com.xiasuhuei321.loadingdialog.view), which no registry here serves:
// only the members this app calls. A small dialog with a spinner and a line of text.
package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {

    private final Dialog dialog;
    private final TextView text;

    public LoadingDialog(Context context) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, padding / 2, 0, 0);
        root.addView(text);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
    }

    /** true: the back key does not close the dialog. */
    public LoadingDialog setInterceptBack(boolean interceptBack) {
        dialog.setCancelable(!interceptBack);
        return this;
    }

    public LoadingDialog setLoadingText(String loadingText) {
        text.setText(loadingText);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
