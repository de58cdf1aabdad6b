package sands.mapCoordinates.android.help;

import sands.mapCoordinates.android.BaseActivity;
import sands.mapCoordinates.android.NavigationDrawerController;
import sands.mapCoordinates.lib.R;

/**
 * Shows the help text, with the drawer on Help.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void initialize() {
        super.initialize();
        setContentView(R.layout.activity_help);
    }

    @Override
    protected int getCheckedNavItemId() {
        return NavigationDrawerController.helpNavItemId;
    }
}
