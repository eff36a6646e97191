/*
 * Shared helpers that show dialogs, a popup dismissal and toasts, all reached through a single
 * instance created on the first getInstance call. mDialog is shared: showAboutDialog and
 * showRoundProcessDialog each store their dialog there, and closeDialog() dismisses whichever was
 * stored last. The custom toast view and both Toast objects are created once and reused, so later
 * calls only change the text and show again.
 */
package com.android.silence.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.silence.global.GlobalVariable;
import com.android.silence.task.R;

public class DialogUtils {

    private static DialogUtils mDialogUtils = null;
    private Dialog mDialog;
    private Toast mToast;

    private TextView defineText;
    private Toast mDefineToast;
    private View defineView;

    public static DialogUtils getInstance() {
        if (mDialogUtils == null) {
            mDialogUtils = new DialogUtils();
        }
        return mDialogUtils;
    }

    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void displayPopup(PopupWindow popupWindow) {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Dismisses any tracked dialog first, then builds a one-button dialog with the about text
     * inserted into its content area; the caller's listener handles the confirm click.
     */
    public void showAboutDialog(Activity activity, View.OnClickListener onClickListener) {
        closeDialog();
        LinearLayout linearLayout = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.dialog_root_2, null);
        Button confirmButton = (Button) linearLayout.findViewById(R.id.about_dialog_mid);
        Button cancelButton = (Button) linearLayout.findViewById(R.id.about_dialog_left);
        Button nullButton = (Button) linearLayout.findViewById(R.id.about_dialog_right);
        TextView contentTitle = (TextView) linearLayout.findViewById(R.id.about_dialog_title);

        // Only the middle button stays visible.
        cancelButton.setVisibility(View.GONE);
        nullButton.setVisibility(View.GONE);

        contentTitle.setText(R.string.app_name);
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(onClickListener);

        LinearLayout about_layout = (LinearLayout) linearLayout
                .findViewById(R.id.about_dialog_content);
        LinearLayout textLayout = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.about_dialog_content, null);
        about_layout.addView(textLayout);

        mDialog = new Dialog(activity, R.style.about_dialog);
        mDialog.setContentView(linearLayout);
        mDialog.show();
    }
    
    public void showDefineToast(Context context, String data) {
        if (defineView == null) {
            // The view is inflated with the first caller's context and kept for all later toasts.
            defineView = LayoutInflater.from(context).inflate(R.layout.toast_define, null);
            defineText = (TextView) defineView.findViewById(R.id.toast_text);
            defineText.setTypeface(GlobalVariable.typeFace);
        }
        if (mDefineToast == null) {
            mDefineToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            mDefineToast.setDuration(Toast.LENGTH_SHORT);
            mDefineToast.setView(defineView);
        }
        defineText.setText(data);
        mDefineToast.show();
    }
    
    public void showReleaseToastTip(Context context, long oldMemory, long newMemory) {
    	StringBuffer sb = new StringBuffer();
    	// The gain is the difference of the two samples in whole MiB, rounded toward zero; for
    	// example 200 MiB before and 250 MiB after gives 50 and the text ends in 50M.
    	long result = (newMemory - oldMemory) / (1024L * 1024L);
    	// Zero or negative gain, including any loss under 1 MiB, shows the already-optimized
    	// message instead of a number.
    	if(result <= 0){
    		sb.append("已优化到最佳状态");
    	}else{
    		sb.append("安卓任务杀手为你释放内存 : ");
    		sb.append(result);
    		sb.append("M");
    	}
    	getInstance().showDefineToast(context, sb.toString());
	}

    public void showRoundProcessDialog(Context context, int layoutResID) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
                // Returning true consumes the search and home keys; any other key, back included,
                // gets default handling.
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME;
            }
        };

        // Stored in mDialog, so a later closeDialog() dismisses this dialog.
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setOnKeyListener(keyListener);
        mDialog.show();
        // Set after show so the layout replaces the content the alert dialog installs when first
        // shown.
        mDialog.setContentView(layoutResID);
    }

    /**
     * Reusing one Toast means quick repeated calls update a single toast instead of queuing
     * several.
     */
    public void showToast(Context context, String data) {
        if (mToast == null) {
            mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        // 设置toast显示时间,短
        mToast.setDuration(Toast.LENGTH_SHORT);

        mToast.setText(data);
        mToast.show();
    }
}
