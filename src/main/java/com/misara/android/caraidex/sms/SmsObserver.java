/*
 * Watches the SMS content provider and, on each change, compares the newest outbox message's body
 * with the text set through set_content. A match is sent to the handler as s_checkSmsSuccess with
 * the recipient address in the "phone" bundle entry, and a mismatch as s_checkSmsFail. The same
 * handler both dispatches onChange and receives the result.
 */
package com.misara.android.caraidex.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SmsObserver extends ContentObserver
{
    private Context _context;
    private Handler _handler;

    /**
     * Expected outgoing text; it must be set before the SMS is sent, because onChange compares
     * against whatever value is present when the change arrives.
     */
    private String _content;

    public SmsObserver(Context context, Handler handler)
    {
        super(handler);
        _context = context;
        _handler = handler;
    }

    public String get_content()
    {
        return _content;
    }

    public void set_content(String content)
    {
        this._content = content;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        Uri outSMSUri = Uri.parse("content://sms/outbox");
        // Sorting by date descending puts the most recent outbox row first, so the single
        // moveToNext below reads only that row.
        Cursor c = _context.getContentResolver().query(outSMSUri, null, null, null, "date desc");
        if (c != null)
        {
            // An empty outbox sends no message to the handler at all.
            if (c.moveToNext())
            {
                if (c.getString(c.getColumnIndex("body")).equals(_content))
                {
                    Message msg = new Message();
                    msg.what = SmsHandler.s_checkSmsSuccess;

                    Bundle data = new Bundle();
                    // The recipient address travels in the bundle under "phone", the key
                    // SmsHandler reads.
                    data.putString("phone", c.getString(c.getColumnIndex("address")));
                    msg.setData(data);
                    _handler.sendMessage(msg);
                } else
                {
                    _handler.sendEmptyMessage(SmsHandler.s_checkSmsFail);
                    Log.w("短信信息:", "失败");
                }
            }
            c.close();
        }
        super.onChange(selfChange);
    }
}
