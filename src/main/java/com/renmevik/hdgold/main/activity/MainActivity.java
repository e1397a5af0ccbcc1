/*
 * Main screen of the app: a four-page ViewPager for contacts, dialer, call log and sign-in,
 * switched through a bottom navigation bar whose chosen item is mirrored in currentTabPosition.
 * onCreate builds the pager, opens the dialer page and starts PjSipService when a SIP server
 * address is stored. Back presses pop the static fragment stacks kept by ContactParentFragment and
 * CallLogParentFragment; when a stack has one entry, or the tab has no stack, the exit dialog is
 * shown instead. Request code 10 from a started activity is passed on to contact-change listeners
 * registered in Application.
 */
package com.renmevik.hdgold.main.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.calllog.fragment.CallLogParentFragment;
import com.renmevik.hdgold.contacts.fragment.ContactListFragment;
import com.renmevik.hdgold.contacts.fragment.ContactParentFragment;
import com.renmevik.hdgold.dialpad.DialerFragment;
import com.renmevik.hdgold.main.Application;
import com.renmevik.hdgold.main.fragment.SigninFragment;
import com.renmevik.hdgold.main.listener.AlertDialogueCallback;
import com.renmevik.hdgold.main.listener.OnContactChangedListener;
import com.renmevik.hdgold.main.listener.OnMainMenuClickListener;
import com.renmevik.hdgold.main.utils.BottomNavigationViewHelper;
import com.renmevik.hdgold.main.utils.CustomDialouge;
import com.renmevik.hdgold.main.utils.SplViewPager;
import com.renmevik.hdgold.main.utils.ZemSettings;
import com.renmevik.hdgold.sipcore.service.PjSipService;

import java.util.Collection;

public class MainActivity extends AppCompatActivity implements AlertDialogueCallback

        , OnMainMenuClickListener

{

    public BottomNavigationView bottomNavigationView;
    ViewPager viewPager;
    MyPagerAdapter pagerAdapter;

    /**
     * Index of the tab last picked in the bottom bar; onBackPressed chooses its behaviour from it,
     * so it uses the same 0–3 numbering as the pager.
     */
    int currentTabPosition;




    /**
     * Recolors the dialog's title text and title divider with colorPrimary by looking up framework
     * view ids by name. If a theme lacks either view, getIdentifier returns 0, findViewById
     * returns null, and the resulting exception is caught and printed, leaving the dialog
     * unstyled. dlgAbout calls it after show(), once the decor view holds the title views.
     */
    public static void brandAlertDialog(AlertDialog alertDialog) {


        try{

            Resources resources = alertDialog.getContext().getResources();

            int alertTitleId = resources.getIdentifier("alertTitle", "id", "android");

            int color = resources.getColor(R.color.colorPrimary);

            TextView alertTitle = alertDialog.getWindow().getDecorView().findViewById(alertTitleId);

            alertTitle.setTextColor(color); // change title text color



            int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");

            View titleDivider = alertDialog.getWindow().getDecorView().findViewById(titleDividerId);

            titleDivider.setBackgroundColor(color); // change divider color

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Page positions here match the indexes used in the navigation listener and in
     * setBottomNavigationPosition: 0 contacts, 1 dialer, 2 call log, 3 sign-in.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public Fragment getItem(int pos) {

            Log.e("Position --- ", "" + pos);

            Fragment fragment = null;
            switch (pos) {
                case 0:
                    fragment = new ContactParentFragment();
                    break;
                case 1:
                    fragment = new DialerFragment();
                    break;
                case 2:
                    fragment = new CallLogParentFragment();
                    break;


                case 3:
                    fragment = new SigninFragment();
                    break;

                default:
                    break;

            }
            // Positions outside 0–3 get a ContactListFragment, so getItem never returns null.
            if (fragment == null)
                fragment = new ContactListFragment();
            return fragment;
        }

        public int getCount() {
            return 4;
        }

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }


    @Override
    public void AlertDialogueOkPressed(String tag) {

    // The tag is ignored, so any dialog that reports back to this activity with OK ends the app.
    exitApp();
    }


    void startSipServiceIfNeeded() {

        // Checking first means a service that is already running is not sent another start
        // command.
        if (!isMyServiceRunning(PjSipService.class)) {
            Intent intent = new Intent(getBaseContext(), PjSipService.class);
            startService(intent);
        }
    }

    //check if service is running or not
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the match is on the fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        SplViewPager.setPageingEnabled(false);
        // A limit of 4 with only 4 pages keeps every page's fragment alive, so switching tabs
        // neither recreates them nor loses their state.
        viewPager.setOffscreenPageLimit(4);


        // Each menu item both moves the pager and records the tab; returning true marks the tapped
        // item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_contacts:
                                viewPager.setCurrentItem(0);
                                currentTabPosition = 0;
                                break;
                            case R.id.action_dialpad:
                                viewPager.setCurrentItem(1);
                                currentTabPosition = 1;
                                break;

                            case R.id.action_calls:
                                viewPager.setCurrentItem(2);
                                currentTabPosition =2;
                                break;

                            case R.id.action_settings:
                                viewPager.setCurrentItem(3);
                                currentTabPosition =3 ;

                                break;
                        }
                        return true;
                    }
                });
    }



    public void dlgAbout() {

        //Prepare the View for the Dialog box.
        LayoutInflater li = LayoutInflater.from(this);
        View v = li.inflate(R.layout.aboutus, null);
        v.setBackgroundColor(getResources().getColor(R.color.white));

        // The theme wrapper styles the dialog with AppBaseTheme instead of the activity's theme.
        AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppBaseTheme));
        ab.setView(v);

        ab.setTitle("About Us");

        TextView appversion = v.findViewById(R.id.about_appversion);

        TextView description = v.findViewById(R.id.about_description);

        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appversion.setText("Version " + pinfo.versionName);
        // The about text uses "~" as a placeholder, which is replaced with the app name.
        description.setText(getString(R.string.aboutus).replace("~", getString(R.string.app_name)));
        ab.setCancelable(true);
        ab.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    // The listener is empty, and the positive button still dismisses the dialog by
                    // default.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });


        final AlertDialog alert = ab.create();
        alert.show();
        brandAlertDialog(alert);
        // getButton returns the button only after show(), so the color is set afterwards.
        Button ok_button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        ok_button.setTextColor(getResources().getColor(R.color.colorPrimary));

    }

    @Override
    public void downloadPointers() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.renmevik.pointers"));
        startActivity(i);
    }


    void showExitDialog() {
        // Passes this activity as the callback, so the dialog's OK result reaches
        // AlertDialogueOkPressed and then exitApp.
        CustomDialouge.AlertDialogWithCallBack(this, true, "Exit Dialer", "Do you really want to exit?", "Cancel",
                "Yes", this);
    }


    /**
     * Order matters. The exit flag is saved before killProcess ends the process, and the service
     * gets stop plus DEINIT_SIP first.
     */
    void exitApp() {
        stopService(new Intent(this, PjSipService.class));

        if (PjSipService.handler != null) {
            Message.obtain(PjSipService.handler, PjSipService.MSG_TYPE.DEINIT_SIP).sendToTarget();
        }

        ZemSettings settings = new ZemSettings(this);
        settings.setIsExited(true);
        settings.save();

        this.finish();

        Runtime.getRuntime().gc();

        android.os.Process.killProcess(android.os.Process.myPid());
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        Log.e("request code---", "" + requestCode + "~" + resultCode);

        // Only request code 10 is handled; every listener registered for OnContactChangedListener
        // at that moment gets onContactChange, iterated over the live collection from Application.
        if (requestCode == 10) {

            Log.e("request code---", "" + requestCode);

            Collection<OnContactChangedListener> listeners = Application.getInstance().getUIListeners(OnContactChangedListener.class);
            for (final OnContactChangedListener listener : listeners) {


                listener.onContactChange();
            }
        }


    }


    /**
     * Back navigation inside the call-log tab needs at least two fragments on
     * CallLogParentFragment.homeFragmentStack. The top fragment is paused, popped and removed, and
     * the new top is resumed and shown in the same transaction, animated with slide_enter and
     * slide_exit. With a single entry, the pop would empty the stack and lastElement would throw,
     * which is why onBackPressed checks size() > 1.
     */
    private void callLogFragmentBack() {
        FragmentManager currentFragmentManager = CallLogParentFragment.homeFragmentManager;
        FragmentTransaction fragmentTransaction = currentFragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.slide_enter, R.anim.slide_exit);


        CallLogParentFragment.homeFragmentStack.lastElement().onPause();


        Fragment currentFragment = CallLogParentFragment.homeFragmentStack.pop();
        fragmentTransaction.remove(currentFragment);


        CallLogParentFragment.homeFragmentStack.lastElement().onResume();
        fragmentTransaction.show(CallLogParentFragment.homeFragmentStack.lastElement());
        fragmentTransaction.commit();
    }


    /**
     * Same as callLogFragmentBack for the contacts stack, with the same precondition of two or more
     * entries.
     */
    private void contactFragmentBack() {
        FragmentManager currentFragmentManager = ContactParentFragment.homeFragmentManagerDashBoard;
        FragmentTransaction fragmentTransaction = currentFragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.slide_enter, R.anim.slide_exit);


        ContactParentFragment.homeFragmentStack.lastElement().onPause();


        Fragment currentFragment = ContactParentFragment.homeFragmentStack.pop();
        fragmentTransaction.remove(currentFragment);


        ContactParentFragment.homeFragmentStack.lastElement().onResume();
        fragmentTransaction.show(ContactParentFragment.homeFragmentStack.lastElement());
        fragmentTransaction.commit();
    }





    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);


        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // bottomNavigationView is assigned before setupViewPager, which installs its listener.
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);

        setupViewPager();
        // Opens the dialer at start by checking menu item 1 and moving the pager to page 1.
        setBottomNavigationPosition(1);


        ZemSettings settings=new ZemSettings(getApplicationContext());
        // The SIP service is started here only when a SIP server address has been saved.
        if(!settings.get_SipIp().equals(""))
            startSipServiceIfNeeded();



    }


    @Override
    public void onBackPressed() {


        // Tabs 0 and 2 have their own fragment stacks and step back through them first; tab 1 and
        // any other value go straight to the exit dialog.
        switch (currentTabPosition) {


            case 0:
                if (ContactParentFragment.homeFragmentStack.size() > 1) {

                    contactFragmentBack();
                } else {

                    showExitDialog();
                }


                break;


            case 1:
                showExitDialog();

                break;

            case 2:

                if (CallLogParentFragment.homeFragmentStack.size() > 1) {
                    callLogFragmentBack();
                } else {
                    showExitDialog();
                }

                break;



            default:
                showExitDialog();
                break;


        }

    }



    @Override
    public void quitApp() {
        showExitDialog();
    }

    public void setBottomNavigationPosition(int position) {
        // The menu item index and the pager page share the same 0–3 numbering, so one position
        // drives both.
        bottomNavigationView.getMenu().getItem(position).setChecked(true);
        viewPager.setCurrentItem(position);
    }



    @Override
    public void showAboutUs() {
        dlgAbout();
    }

    @Override
    public void showPrivacyPolicy() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.voip-provider.example/privacy_policy"));
        startActivity(browserIntent);

    }


}
