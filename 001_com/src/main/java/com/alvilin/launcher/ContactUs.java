/*
 * Shows a single image passed to the activity as the "content" string extra, and brackets each
 * visible period with begin and end statistics events.
 */
package com.alvilin.launcher;

import android.os.Bundle;
import android.widget.ImageView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.image.ImageLoader;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.livevideo.R;

public class ContactUs extends AlvilinActivity
{
    private ImageView contentImage;

    public ContactUs()
    {
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.launcher_mybox_contactus);
        contentImage = (ImageView)findViewById(R.id.contact_content);
        // Nothing is loaded when the extra is absent, so the layout's image view keeps whatever
        // the layout gives it.
        String s = getIntent().getStringExtra("content");
        if(s != null)
            ImageLoader.getInstance(this).load(s, contentImage);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Ends the event begun in onResume, so each resume-to-pause span is recorded as one timed
        // event.
        DataStatistics.onEventEnd(this, "event_contact_us");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        DataStatistics.onEventBegin(this, "event_contact_us");
    }
}
