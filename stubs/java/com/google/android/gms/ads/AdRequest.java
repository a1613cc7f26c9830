// Stand-in for Google Mobile Ads' AdRequest: a plain request; the test-mode network needs nothing in it.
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
