package com.misara.android.caraidex.sms;

import android.os.Handler;
import android.os.Message;

import com.misara.android.caraidex.activity.drive.FragmentDriverDetail;

import java.lang.ref.WeakReference;

/**
 * Passes SMS check results to the driver-detail fragment. It holds the fragment weakly, so a
 * pending message does not keep a closed fragment alive.
 */
public class SmsHandler extends Handler
{
    private WeakReference<FragmentDriverDetail> _activity;
    public static final int s_checkSmsFail = -1;
    public static final int s_checkSmsSuccess = 0;

    public SmsHandler(FragmentDriverDetail activity)
    {
        _activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg)
    {
        if ((_activity != null) && (msg != null))
        {
            // This is null once the fragment has been collected, and the message is then dropped.
            FragmentDriverDetail activity = _activity.get();
            if (activity != null)
            {
                // failure messages carry no phone number
                Object phone = msg.getData().get("phone");
                activity.smsSendResult(msg.what, phone != null ? phone.toString() : "");
            }
        }
    }
}
