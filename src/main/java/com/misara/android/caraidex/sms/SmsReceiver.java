package com.misara.android.caraidex.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.lang.ref.WeakReference;

/**
 * Receives android.provider.Telephony.SMS_RECEIVED (registered by the verification-code screens)
 * and passes sender and full text to the notify, which holds it weakly like SmsHandler does.
 */
public class SmsReceiver extends BroadcastReceiver {
	public interface CarAidSmsNotify {
		/**
		 * @param phone 发送号码
		 * @param content 短信内容(多段短信已合并)
		 */
		public void OnReceiver(String phone, String content);
	}

	private WeakReference<CarAidSmsNotify> _notify;

	public void setNotify(CarAidSmsNotify notify) {
		_notify = new WeakReference<CarAidSmsNotify>(notify);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		CarAidSmsNotify notify = (_notify != null) ? _notify.get() : null;
		// Reads the "pdus" extra with its "format"; null when the intent carries no PDUs.
		SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (notify != null && msgs != null && msgs.length > 0) {
			StringBuilder body = new StringBuilder();
			for (SmsMessage msg : msgs) {
				body.append(msg.getMessageBody());
			}
			notify.OnReceiver(msgs[0].getOriginatingAddress(), body.toString());
		}
	}
}
