// A plain stand-in for Google's ad SDK (com.google.android.gms.ads), which is not served: it loads
// nothing and shows nothing, so the layouts and calls that use it work without an ad service.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner view: loadAd, pause, resume and destroy do nothing.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
