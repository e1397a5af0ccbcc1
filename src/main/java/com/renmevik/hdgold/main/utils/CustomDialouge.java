/*
 * Builds and shows confirmation dialogs that report only the positive choice through
 * AlertDialogueCallback, passing the dialog title as the tag so one callback can handle several
 * dialogs.
 */
package com.renmevik.hdgold.main.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.renmevik.hdgold.main.listener.AlertDialogueCallback;

/**
 * Small dialogs shared by the screens.
 */
public class CustomDialouge {

    /**
     * Shows a two-button dialog: positive calls callback.AlertDialogueOkPressed with the title as
     * tag, negative only closes it.
     */
    public static void AlertDialogWithCallBack(Context context, boolean cancelable, final String title, String message,
                                               String negative, String positive, final AlertDialogueCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // When cancelable, Back or a tap outside closes the dialog without the callback, just like
        // the negative button.
        builder.setCancelable(cancelable);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The title is the tag, so two dialogs with the same title reach the callback
                // identically.
                callback.AlertDialogueOkPressed(title);
            }
        });
        builder.create().show();
    }
}
