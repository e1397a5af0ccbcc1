package com.renmevik.hdgold.main.listener;

/**
 * The entries of the settings tab, handled by the activity that holds it.
 */
public interface OnMainMenuClickListener {

    void showAboutUs();

    void showPrivacyPolicy();

    void downloadPointers();

    void quitApp();
}
