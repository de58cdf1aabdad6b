/*
 * Hosts the settings fragment: initialize inflates the layout and puts the fragment into the
 * content container. It keeps a reference to the fragment so that permission results reaching the
 * activity can be forwarded to it. The home button navigates up to the parent activity.
 */
package sands.mapCoordinates.android.settings;

import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import sands.mapCoordinates.android.BaseActivity;
import sands.mapCoordinates.res.R;

public class SettingsActivity extends BaseActivity {
  private SettingsFragment settingsFragment;

  @Override
  protected void initialize() {
    super.initialize();

    setContentView(R.layout.activity_settings);

    settingsFragment = createSettingsFragment();
    getFragmentManager().beginTransaction()
        .replace(R.id.content, settingsFragment).commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        NavUtils.navigateUpFromSameTask(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Factory hook that subclasses can override to supply their own fragment type.
   */
  protected SettingsFragment createSettingsFragment() {
    return new SettingsFragment();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    settingsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
