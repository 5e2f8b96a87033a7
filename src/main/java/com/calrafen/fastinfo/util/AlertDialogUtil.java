/*
 * Builds three kinds of modal prompt by showing a caller-supplied AlertDialog and then replacing
 * its window content with a custom layout: one with a single OK area, and two that share the
 * two-button layout and differ only in their button labels. Each method follows the same order:
 * show the dialog, make it non-cancelable, set the content, fill in the title, then wire up the
 * click areas. The cancel area always dismisses the dialog. The confirm area runs the caller's
 * listener, which must dismiss the dialog itself if it should close.
 */
package com.calrafen.fastinfo.util;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.R;

/**
 * AlertDialog工具类
 */
public class AlertDialogUtil {

    /**
     * 显示对话框，仅提示一项，点击按钮对话框消失(用于提示)
     *
     * @param alertDialog 对话框
     * @param title       要显示的文字
     */
    public static void showForOneButton(final AlertDialog alertDialog, String title) {
        // show() must come first: AlertDialog installs its own content while it is created during
        // show(), so window content set before that call would be replaced by the default layout.
        alertDialog.show();
        // Back key presses and outside touches no longer close the dialog, so only the click areas
        // wired below can dismiss it.
        alertDialog.setCancelable(false);
        Window mWindow = alertDialog.getWindow();
        mWindow.setContentView(R.layout.dialog_single);

        TextView mTextView = (TextView) mWindow.findViewById(R.id.tv_dialog_single_title);
        mTextView.setText(title);

        LinearLayout mLinearLayout = (LinearLayout) mWindow.findViewById(R.id.ll_dialog_single_ok);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * 显示对话框，提示两个操作,自定义点击事件(用于交互)
     *
     * @param alertDialog         对话框
     * @param title               要显示的文字
     * @param tag                 根据弹出的方式编号，显示取消按钮名与确定按钮名
     * @param onClickListenerOK   点击确定按钮事件监听
     */
    public static void showForTwoButton(final AlertDialog alertDialog, String title, int tag, View.OnClickListener onClickListenerOK) {
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window mWindow = alertDialog.getWindow();
        mWindow.setContentView(R.layout.dialog_double);

        TextView mTextView = (TextView) mWindow.findViewById(R.id.tv_dialog_double_title);
        mTextView.setText(title);

        // Both labels start with the text from the layout; for any tag other than 1 or 2 they stay
        // as the layout defines them, while tag 2 shows 否 and 是.
        TextView tvleft = (TextView) mWindow.findViewById(R.id.tv_settings_quit_cancel);
        TextView tvright = (TextView) mWindow.findViewById(R.id.tv_settings_quit_ok);
        if (tag == 1) {
            tvleft.setText("取消");
            tvright.setText("确定");
        }
        if (tag == 2) {
            tvleft.setText("否");
            tvright.setText("是");
        }

        LinearLayout mLinearLayoutok = (LinearLayout) mWindow.findViewById(R.id.ll_dialog_double_ok);
        LinearLayout mLinearLayoutcancel = (LinearLayout) mWindow.findViewById(R.id.ll_dialog_double_cancel);
        mLinearLayoutcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The confirm area gets only the caller's listener, so the dialog stays open after a
        // confirm unless that listener calls dismiss().
        mLinearLayoutok.setOnClickListener(onClickListenerOK);

    }

    /**
     * 显示对话框，提示两个操作(用于拨打电话)
     *
     * @param alertDialog       对话框
     * @param title             要显示的文字
     * @param onClickListenerOK 点击确定按钮事件监听
     */
    public static void showCallPhone(final AlertDialog alertDialog, String title, View.OnClickListener onClickListenerOK) {
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window mWindow = alertDialog.getWindow();
        mWindow.setContentView(R.layout.dialog_double);

        TextView mTextView = (TextView) mWindow.findViewById(R.id.tv_dialog_double_title);
        mTextView.setText(title);

        TextView tvleft = (TextView) mWindow.findViewById(R.id.tv_settings_quit_cancel);
        TextView tvright = (TextView) mWindow.findViewById(R.id.tv_settings_quit_ok);
        // The labels are fixed here rather than chosen by a tag, so the confirm area always reads
        // 呼叫.
        tvleft.setText("取消");
        tvright.setText("呼叫");

        LinearLayout mLinearLayoutok = (LinearLayout) mWindow.findViewById(R.id.ll_dialog_double_ok);
        LinearLayout mLinearLayoutcancel = (LinearLayout) mWindow.findViewById(R.id.ll_dialog_double_cancel);
        mLinearLayoutcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        mLinearLayoutok.setOnClickListener(onClickListenerOK);

    }
}
