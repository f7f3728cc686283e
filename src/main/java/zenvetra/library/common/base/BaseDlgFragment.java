/*
 * Shows the fragment as a dialog only while it is resumed: showsDialog is set on resume when the
 * fragment is added, and cleared on pause when it is visible.
 */
package zenvetra.library.common.base;

import android.support.v4.app.DialogFragment;

public class BaseDlgFragment extends DialogFragment {

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            setShowsDialog(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisible()) {
            setShowsDialog(false);
        }
    }
}
