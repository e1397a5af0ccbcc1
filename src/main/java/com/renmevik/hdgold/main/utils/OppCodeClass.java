/*
 * Fetches an operator's XML configuration over HTTP and copies its fields into ZemSettings.
 * loadData wraps the blocking work in Observable.defer, so nothing runs until subscription and
 * each subscription fetches again. loadConfiguration checks connectivity, builds the URL from the
 * provisioning_server string and the saved operator code, and requires a 200 reply. It then parses
 * the document, sets every field and saves once at the end; any failure returns a message string
 * instead and skips the save.
 */
package com.renmevik.hdgold.main.utils;

import android.content.Context;

import com.renmevik.hdgold.R;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import io.reactivex.Observable;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Loads the operator's configuration (an XML document) from the provisioning server for the saved
 * operator code and stores it in ZemSettings.
 */
public class OppCodeClass {

    /**
     * Emits "Success" once the configuration is stored, otherwise the message to show.
     */
    public static Observable<String> loadData(Context context) {
        // Observable.just alone would run loadConfiguration at once on the calling thread; defer
        // delays it to each subscription, on whatever scheduler the subscriber chooses.
        return Observable.defer(() -> Observable.just(loadConfiguration(context)));
    }

    private static String loadConfiguration(Context context) {
        if (!Connectivity.isConnected(context)) {
            return context.getString(R.string.provisioning_no_network);
        }
        ZemSettings settings = new ZemSettings(context);
        // The server string is joined without a separator, so it has to end with "/"; for operator
        // code 42 the path ends in provisioning/42.xml.
        String url = context.getString(R.string.provisioning_server) + "provisioning/" + settings.getOppCode() + ".xml";
        String xml;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // Blocking network call: Android throws NetworkOnMainThreadException on the main
            // thread, so the observable has to be subscribed on a background scheduler.
            HttpResponse response = httpclient.execute(new HttpGet(url));
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                // Any non-200 reply, such as 404 for an unknown operator code, returns a message
                // with the status code formatted in.
                return context.getString(R.string.provisioning_not_found, status);
            }
            xml = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.provisioning_unreachable);
        }
        // Fields are set one by one; a missing element or a non-numeric value throws partway and
        // returns the unreadable message without reaching save().
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            settings.set_SipIp(text(root, "sip_server"));
            // config_type, default_config and show_ads must hold integers; text has already
            // trimmed surrounding whitespace.
            settings.setConfigurationType(Integer.parseInt(text(root, "config_type")));
            settings.setDefaultConfig(Integer.parseInt(text(root, "default_config")));
            settings.setUDPProxy(text(root, "udp_proxy"));
            settings.setTLSProxy(text(root, "tls_proxy"));
            settings.set_sip_turn_ip(text(root, "turn"));
            settings.setEncryptionKey(text(root, "key"));
            settings.setPpd(text(root, "ppd"));
            settings.setDdp(text(root, "ddp"));
            settings.setBalanceLink(text(root, "balance_link"));
            settings.set_min_in_sec(text(root, "min_in_sec_link"));
            settings.setIsShowAds(Integer.parseInt(text(root, "show_ads")));
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.provisioning_unreadable);
        }
        settings.save();
        return "Success";
    }

    /**
     * The trimmed text of the first element with this name; throws when there is none.
     */
    private static String text(Element root, String name) {
        // getElementsByTagName searches all descendants in document order, not only direct
        // children; an absent name makes item(0) null, so getTextContent throws a
        // NullPointerException that loadConfiguration catches.
        return root.getElementsByTagName(name).item(0).getTextContent().trim();
    }
}
