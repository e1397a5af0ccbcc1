/*
 * Robolectric tests that build MainActivity through its whole start-up and drive it through its
 * views. They check that the bottom bar moves the ViewPager to each page and that back on the
 * dialpad opens an exit dialog. Confirming that dialog stops PjSipService, sends it DEINIT_SIP,
 * saves the exited flag, finishes the activity and kills the process. The settings page must show
 * the saved number and its menu entries must open a dialog or a view intent. PjSipService.handler
 * is static, so one test can install it and tearDown clears it for the next.
 */
package com.renmevik.hdgold.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.calllog.fragment.CallLogParentFragment;
import com.renmevik.hdgold.contacts.fragment.ContactParentFragment;
import com.renmevik.hdgold.dialpad.DialerFragment;
import com.renmevik.hdgold.main.activity.MainActivity;
import com.renmevik.hdgold.main.fragment.SigninFragment;
import com.renmevik.hdgold.main.utils.ZemSettings;
import com.renmevik.hdgold.sipcore.service.PjSipService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        // The handler is static, so one installed by backOnDialpadAsksToExitAndOkExits would still
        // catch messages sent during later tests unless it is cleared here.
        PjSipService.handler = null;
    }

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so views and pager
        // fragments exist before any assertion.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AlertDialog latestDialog() {
        // The cast holds only while every dialog the activity shows is a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensOnDialpadAndEachTabShowsItsPage() {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Index 1 is the dialpad, matching the second entry of the items and pages arrays below.
        assertEquals(1, pager.getCurrentItem());

        int[] items = {R.id.action_contacts, R.id.action_dialpad, R.id.action_calls, R.id.action_settings};
        Class<?>[] pages = {ContactParentFragment.class, DialerFragment.class, CallLogParentFragment.class,
                SigninFragment.class};
        BottomNavigationView bar = activity.bottomNavigationView;
        // Walks the items from settings (3) down to contacts (0). Each step checks both the pager
        // index and the fragment class held at that position.
        for (int i = 3; i >= 0; i--) {
            bar.setSelectedItemId(items[i]);
            assertEquals(i, pager.getCurrentItem());
            // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
            // fragments, so this lookup works only while the pager uses that adapter.
            assertTrue(pages[i].isInstance(activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i)));
        }
    }

    @Test
    public void backOnDialpadAsksToExitAndOkExits() {
        final List<Integer> messages = new ArrayList<>();
        // Runs on the main looper and records only each message's what. Returning true marks it
        // handled.
        PjSipService.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message m) {
                messages.add(m.what);
                return true;
            }
        });
        MainActivity activity = start();

        activity.onBackPressed();
        // Cancelling first proves that the negative button dismisses the dialog without finishing
        // the activity.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs anything the click posted to the main looper, so the assertions see its full
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(latestDialog().isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(PjSipService.class.getName(), stopped.getComponent().getClassName());
        // Exactly one message: a repeated DEINIT_SIP or any other message sent on exit fails here.
        assertEquals(1, messages.size());
        assertEquals(PjSipService.MSG_TYPE.DEINIT_SIP, (int) messages.get(0));
        assertTrue(new ZemSettings(activity).getIsExited());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void settingsTabShowsNumberAndMenuEntriesWork() {
        // The number is saved before the activity starts, so the settings page can read it when it
        // is created.
        ZemSettings settings = new ZemSettings(RuntimeEnvironment.getApplication());
        settings.setSipUser("1001");
        settings.save();
        MainActivity activity = start();
        activity.bottomNavigationView.setSelectedItemId(R.id.action_settings);
        assertEquals("1001", ((TextView) activity.findViewById(R.id.signin_number)).getText().toString());

        activity.findViewById(R.id.menu_about).performClick();
        AlertDialog about = latestDialog();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_appversion)).getText().toString());
        String description = ((TextView) about.findViewById(R.id.about_description)).getText().toString();
        assertTrue(description.contains(activity.getString(R.string.app_name)));
        assertFalse(description.contains("~"));
        // Dismissing matters for the last assertion. Otherwise latestDialog would still return
        // this open dialog and pass even if the exit entry showed nothing.
        about.dismiss();

        activity.findViewById(R.id.menu_privacy_policy).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // intent started by the pointers entry.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.voip-provider.example/privacy_policy", privacy.getDataString());

        activity.findViewById(R.id.menu_pointers).performClick();
        Intent pointers = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pointers.getAction());
        assertEquals("market://details?id=com.renmevik.pointers", pointers.getDataString());

        activity.findViewById(R.id.menu_exit).performClick();
        assertTrue(latestDialog().isShowing());
    }
}
