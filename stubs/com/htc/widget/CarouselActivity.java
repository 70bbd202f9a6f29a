/* Stand-in for HTC's com.htc.widget.CarouselActivity (framework library not available here): an Activity whose window is a CarouselHost, a row of tabs (a TabWidget); each tab of its group is listed in the carousel provider at the authority it is given. */
package com.htc.widget;

import android.app.Activity;
import android.os.Bundle;

public class CarouselActivity extends Activity {
    private final String mAuthority;
    private String mGId;
    private CarouselHost mHost;

    public CarouselActivity(String authority) {
        mAuthority = authority;
    }

    public void setGId(String gid) {
        mGId = gid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHost = new CarouselHost(this, mAuthority, mGId);
        setContentView(mHost);
    }

    public CarouselHost getCarouselHost() {
        return mHost;
    }

    public CarouselWidget getCarouselWidget() {
        return mHost.getCarouselWidget();
    }
}
