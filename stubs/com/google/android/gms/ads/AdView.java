// Stand-in for Google's ad banner (com.google.android.gms.ads.AdView), which no registry here
// serves: a plain View that a layout holds, with only the member the activities call. It shows
// and fetches no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing: no ad service is reached. */
    public void loadAd(AdRequest adRequest) {
    }
}
