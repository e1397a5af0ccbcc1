/*
 * Fills the call-log database, opens the main screen and checks the call-log list. It expects the
 * newest row first, a new row to appear after pause and resume, and a tap to hand the tapped
 * number to the call screen. Rows go straight through DBHandlerCallLog, so the list must read that
 * same store.
 */
package com.renmevik.hdgold.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.calllog.db.DBHandlerCallLog;
import com.renmevik.hdgold.calllog.utils.StoreCallLog;
import com.renmevik.hdgold.dialpad.CallActivity;
import com.renmevik.hdgold.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallLogTabTest {

    /** Stores a row as the call screen does when a call ends. */
    static void add(String number, String type, String duration) {
        StoreCallLog row = new StoreCallLog();
        row.setName(number);
        row.setNumber(number);
        row.setImageUri("");
        // Every row gets the same date and time, so only the order of adding tells the rows apart
        // here.
        row.setDatetime("01/02/2024 10:00 AM");
        row.setDuration(duration);
        row.setCallType(type);
        new DBHandlerCallLog(RuntimeEnvironment.getApplication()).add(row);
    }

    static String text(ListView list, int position, int id) {
        // The adapter builds a fresh row view for the position, so this reads what would be
        // displayed without any scrolling.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsCallsNewestFirstReloadsAndCallsBack() {
        add("1001", "Dialed call", "00:01:05");
        add("1002", "Missed call", "00:00:00");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted to the main looper during setup before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = controller.get().findViewById(R.id.calllog_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1002", text(list, 0, R.id.calllog_number));
        assertEquals("Missed call", text(list, 0, R.id.calllog_type));
        assertEquals("Dialed call", text(list, 1, R.id.calllog_type));
        assertEquals("00:01:05", text(list, 1, R.id.calllog_duration));

        add("1003", "Incoming call", "00:00:07");
        // The third row shows only after the pause and resume; that reload is what is being
        // checked.
        controller.pause().resume();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Incoming call", text(list, 0, R.id.calllog_type));

        // After the reload the order is 1003, 1002, 1001, so position 1 is 1002.
        list.performItemClick(null, 1, 0);
        Intent call = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("1002", call.getStringExtra("DialedNumber"));
    }
}
