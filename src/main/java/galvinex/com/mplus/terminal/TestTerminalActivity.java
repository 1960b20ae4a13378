/*
 * Empty activity that takes all its behavior from BaseActivity.
 */
package galvinex.com.mplus.terminal;

import com.galvinex.solat.common.BaseActivity;

public final class TestTerminalActivity extends BaseActivity {
}
