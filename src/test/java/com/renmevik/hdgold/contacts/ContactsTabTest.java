/*
 * Replaces the phone's contacts with an in-memory provider and checks two users of it. The
 * contacts tab lists contacts, dials them and reloads after an insert; the call screen names an
 * incoming caller only when the number belongs to a contact. The static CONTACTS list is the only
 * state the provider and the tests share, and tests change it to change what every query returns.
 */
package com.renmevik.hdgold.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.contacts.utils.ContactUtils;
import com.renmevik.hdgold.dialpad.CallActivity;
import com.renmevik.hdgold.main.activity.MainActivity;
import com.renmevik.hdgold.main.utils.ZemSettings;
import com.renmevik.hdgold.sipcore.engine.SipProfile;
import com.renmevik.hdgold.sipcore.service.PjSipService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    /**
     * Each entry holds name, number and photo URI, in the column order of the provider's cursor.
     */
    static final List<String[]> CONTACTS = new ArrayList<>();

    /** The phone's contacts: answers the Phone list and PhoneLookup by number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The same three columns come back whatever projection, selection or sort order is
            // asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI});
            // A PhoneLookup URI ends in the looked-up number after a phone_lookup segment and
            // returns only matching rows; any other path returns the whole list.
            boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
            for (String[] row : CONTACTS) {
                if (!lookup || row[1].equals(uri.getLastPathSegment())) cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Reset to the single contact Ann, so rows added by one test do not reach the next.
        CONTACTS.clear();
        CONTACTS.add(new String[]{"Ann", "1001", null});
        // Registering at the contacts authority sends the app's ContentResolver queries for
        // contacts to this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granting READ_CONTACTS lets the app's permission checks for contacts succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void tabListsCallsAndReloadsAfterAdd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.contact_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ann", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));

        list.performItemClick(null, 0, 0);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("1001", call.getStringExtra("DialedNumber"));

        activity.findViewById(R.id.contact_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, add.intent.getAction());
        // The add button starts the insert screen with request code 10, which receiveResult below
        // carries back.
        assertEquals(10, add.requestCode);
        // Bob goes into the provider before the result is delivered, so the reload on RESULT_OK
        // finds two rows.
        CONTACTS.add(new String[]{"Bob", "1002", null});
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1002", ((Map<?, ?>) list.getAdapter().getItem(1)).get("number"));
    }

    /** The far end calls from the number; returns the caller shown, then hangs up. */
    static String callerName(String number) {
        // Acts as the far end, sending a call from the number to the registered account.
        SipProfile.getInstance().getAccount().receiveCall("sip:" + number + "@127.0.0.1");
        shadowOf(Looper.getMainLooper()).idle();
        // The ringing screen is started from the application context, so the intent is looked up
        // there rather than on an activity.
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, ring).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.callview_callerName)).getText().toString();
        // The far end hangs up with 200 OK; the idle that follows lets the hang-up be handled
        // before the next call arrives.
        SipProfile.getInstance().getCall().remote(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_OK);
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void callScreenNamesKnownCallersOnly() {
        // Saves settings for configuration type 3 with a loopback server, so the service can
        // create account 1000.
        ZemSettings settings = new ZemSettings(RuntimeEnvironment.getApplication());
        settings.setConfigurationType(3);
        settings.set_SipIp("127.0.0.1");
        settings.setSipUser("1000");
        settings.setSipPass("secret");
        settings.save();
        // The service's static app and the profile's call outlive a single test, so both are
        // cleared before the service is created again.
        PjSipService.app = null;
        SipProfile.getInstance().setCall(null);
        Robolectric.buildService(PjSipService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's MediaPlayer only accepts a data source that has media info registered;
        // this is the URI the ringing call plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.renmevik.symlex/2131165184")), new ShadowMediaPlayer.MediaInfo());

        assertEquals("Ann", callerName("1001"));
        assertEquals("1009", callerName("1009"));
        assertNull(new ContactUtils(RuntimeEnvironment.getApplication()).getName("1009"));
        assertEquals("Ann", ContactUtils.getContactNameAndPhotoUri("1001").name);
        // For an unknown number, getName gives null while getContactNameAndPhotoUri gives an empty
        // name.
        assertEquals("", ContactUtils.getContactNameAndPhotoUri("1009").name);
    }
}
