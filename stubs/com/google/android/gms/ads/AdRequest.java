// Stand-in for the Google Mobile Ads SDK: an ad request; the stand-in serves no ads, so it keeps
// nothing of what it is given.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
