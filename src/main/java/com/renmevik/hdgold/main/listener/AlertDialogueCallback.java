package com.renmevik.hdgold.main.listener;

/**
 * Called when the positive button of a CustomDialouge dialog is pressed; tag names the dialog.
 */
public interface AlertDialogueCallback {

    void AlertDialogueOkPressed(String tag);
}
