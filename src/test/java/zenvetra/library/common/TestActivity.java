package zenvetra.library.common;

import zenvetra.library.common.base.BaseActivity;

/** The smallest activity on the library's base, as the app's screens extend it. */
public class TestActivity extends BaseActivity {
}
