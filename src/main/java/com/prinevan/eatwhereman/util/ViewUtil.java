/*
 * Binds to one activity and shows UI on it. createDialog returns an unshown Dialog with a layout,
 * title and cancel flag. showSelectionPopup builds and shows a two-button AlertDialog, and toast
 * shows a short message.
 */
package com.prinevan.eatwhereman.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Dialogs and toasts shown over the given activity.
 */
public class ViewUtil {

    private Activity activity;

    public ViewUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog is not shown yet; its views can be looked up with findViewById.
     */
    public Dialog createDialog(int layout, String title, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setTitle(title);
        // With cancelable false, the back key does not dismiss the dialog.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public void showSelectionPopup(String title, String message, DialogInterface.OnClickListener yes,
                                   DialogInterface.OnClickListener no) {
        // The short form labels the positive button "Yes" and gives no cancel listener.
        showSelectionPopup(title, message, "Yes", yes, no, null);
    }

    /**
     * A null listener just closes the dialog.
     */
    public void showSelectionPopup(String title, String message, String positiveLabel,
                                   DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no,
                                   DialogInterface.OnCancelListener cancel) {
        // The negative button is always labelled "Cancel". show displays the dialog at once, so
        // this must run on the main thread while the activity is alive.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, yes)
                .setNegativeButton("Cancel", no)
                .setOnCancelListener(cancel)
                .show();
    }

    public void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
