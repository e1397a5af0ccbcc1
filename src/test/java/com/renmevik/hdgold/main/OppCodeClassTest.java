/*
 * Checks that OppCodeClass.loadData reports each failure as the first item it emits: the text of a
 * string resource rather than an error. The three cases are a server that can't be reached, a
 * reply that is cut off mid-document, and no active network. A failed parse must also leave the
 * SIP server setting empty.
 */
package com.renmevik.hdgold.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.renmevik.hdgold.R;
import com.renmevik.hdgold.main.utils.OppCodeClass;
import com.renmevik.hdgold.main.utils.ZemSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OppCodeClassTest {

    @Test
    public void failuresEmitTheirMessageAndStoreNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZemSettings settings = new ZemSettings(context);
        // loadData takes only the context, so the operator code is saved beforehand for it to use.
        settings.setOppCode("55668");
        settings.save();

        // Server down.
        assertEquals(context.getString(R.string.provisioning_unreachable), OppCodeClass.loadData(context).blockingFirst());

        // A document that is cut short.
        HttpServer server = StubServer.start(ex -> StubServer.reply(ex, 200, "<operator><sip_server>sip.example.com</sip_server>".getBytes()));
        // The finally block frees port 8090 even when the assertion fails, so later tests can bind
        // the port again.
        try {
            assertEquals(context.getString(R.string.provisioning_unreadable), OppCodeClass.loadData(context).blockingFirst());
        } finally {
            server.stop(0);
        }
        // The partial reply did carry a sip_server value, so an empty setting shows that nothing
        // from it was stored.
        assertEquals("", settings.get_SipIp());

        // No network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is set last because it stays in effect for the rest of this test.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.provisioning_no_network), OppCodeClass.loadData(context).blockingFirst());
    }
}
