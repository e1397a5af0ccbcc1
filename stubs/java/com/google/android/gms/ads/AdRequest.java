// A plain stand-in for Google's ad SDK (com.google.android.gms.ads), which is not served: a request
// that carries nothing, since the stand-in AdView loads nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
