// Stand-in for the mobile ads SDK's ad request: the stand-in AdView loads nothing with it.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
