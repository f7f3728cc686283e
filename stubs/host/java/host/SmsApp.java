// The phone's SMS app as the SMS provider (content://sms) holds its messages: a sent message is kept
// in the outbox, newest first, and the provider's observers are told. Phone.sendSms sends through it.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SmsApp extends ContentProvider {
	private final List<Object[]> _outbox = new ArrayList<Object[]>();

	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor c = new MatrixCursor(new String[] { "address", "body", "date" });
		for (int i = _outbox.size() - 1; i >= 0; i--)
			c.addRow(_outbox.get(i));
		return c;
	}

	public Uri insert(Uri uri, ContentValues values) {
		_outbox.add(new Object[] { values.getAsString("address"), values.getAsString("body"), System.currentTimeMillis() });
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	public String getType(Uri uri) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
