/*
 * Carries SMS send results from the outbox observer to a driver-detail fragment on this handler's
 * thread. It holds the fragment only weakly, so a message still queued does not keep a closed
 * fragment alive.
 */
package com.misara.android.caraidex.sms;

import android.os.Handler;
import android.os.Message;

import com.misara.android.caraidex.activity.drive.FragmentDriverDetail;

import java.lang.ref.WeakReference;

public class SmsHandler extends Handler
{
    private WeakReference<FragmentDriverDetail> _fragment;
    public static final int s_checkSmsFail = -1;
    public static final int s_checkSmsSuccess = 0;

    public SmsHandler(FragmentDriverDetail fragment)
    {
        // Once the fragment is collected, get() returns null and handleMessage drops every later
        // result.
        _fragment = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg)
    {
        if ((_fragment != null) && (msg != null))
        {
            FragmentDriverDetail fragment = _fragment.get();
            if (fragment != null)
            {
                // failure messages carry no phone number
                Object phone = msg.getData().get("phone");
                // msg.what is passed on unchanged, as s_checkSmsSuccess (0) or s_checkSmsFail
                // (-1), and a missing phone becomes an empty string.
                fragment.smsSendResult(msg.what, phone != null ? phone.toString() : "");
            }
        }
    }
}
