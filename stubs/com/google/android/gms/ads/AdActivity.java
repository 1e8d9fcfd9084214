// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdActivity: the screen a full-screen ad is shown in.
// Here it shows nothing and closes.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

public final class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
