// Stand-in for Google's ad banner (com.google.android.gms.ads.AdView), which no registry here
// serves: an empty FrameLayout that a layout holds, with only the member the activities call. It
// shows and fetches no ads, so, like a banner with no ad, it takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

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
