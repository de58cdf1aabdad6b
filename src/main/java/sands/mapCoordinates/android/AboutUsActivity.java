/*
 * Shows the installed version and turns taps on contact, social, donation, rating, sharing,
 * translation, privacy and logs entries into a tracked event plus an outgoing intent.
 * BaseActivity.onCreate calls initialize before setupToolbar, so the layout set here is what the
 * toolbar lookup searches. The version read during initialize is stored in versionName, which
 * sendEmail later puts into the mail subject. Most external links first try an intent restricted
 * to one app package and catch ActivityNotFoundException to retry with an unrestricted VIEW intent
 * a browser can handle.
 */
package sands.mapCoordinates.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import sands.mapCoordinates.android.logs.LogsActivity;
import sands.mapCoordinates.android.util.AppUtils;
import sands.mapCoordinates.lib.R;

@SuppressWarnings({"UnusedDeclaration"})
public class AboutUsActivity extends BaseActivity {

    // Holds the installed version or "Unknown" when the package lookup fails; it is read by
    // sendEmail for the subject line.
    private String versionName;

    @Override
    protected void initialize() {
        super.initialize();
        // The layout has to be set here, before the superclass runs setupToolbar, or findViewById
        // for the toolbar and the version view finds nothing.
        setContentView(R.layout.activity_about);

        TextView versionTv = (TextView) findViewById(R.id.help_version_tv_id);
        final PackageManager packageManager = getPackageManager();
        PackageInfo pInfo;
        try {
            // Flag 0 asks for no optional package details; only versionName is needed.
            pInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionTv.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On this path the version TextView is left with whatever text the layout gave it.
            versionName = "Unknown";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The up arrow is handled here and consumed by returning true; every other item goes to
        // BaseActivity, which forwards it to the drawer toggle.
        switch (itemId) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Has the public void (View) shape a layout onClick attribute needs, and nothing in this class
    // registers it as a listener; ids that match no branch are ignored.
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.help_email_tv_id) {
            sendEmail();
        } else if (id == R.id.help_join_for_beta_testing_tv_id) {
            AppUtils.openCommunityPage(this);
        } else if (id == R.id.help_donate_with_paypal_button) {
            donatePayPal();
        } else if (id == R.id.facebook_logo_imageView) {
            openFacebookPage();
        } else if (id == R.id.twitter_logo_imageView) {
            openTwitterPage();
        } else if (id == R.id.google_plus_logo_imageView) {
            openGooglePlusPage();
        } else if (id == R.id.rate_us_textView) {
            rateUs();
        } else if (id == R.id.invite_friends_textView) {
            inviteFriends();
        } else if (id == R.id.help_translate_mail_textView) {
            AppUtils.sendEmail(this, "I wish to translate");
        } else if (id == R.id.privacyPolicy_textView) {
            openPrivacyPolicy();
        } else if (id == R.id.sendLogs_textView) {
            // Unlike the other entries, opening the logs screen records no tracking event.
            final Intent intent = new Intent(this, LogsActivity.class);
            startActivity(intent);
        }
    }

    private void openPrivacyPolicy() {
        trackEvent(AboutUsActivity.class.getSimpleName(), "privacyPolicy", "launch privacy policy page");

        try {
            // setPackage limits resolution to that one app, so if it is not installed
            // startActivity throws ActivityNotFoundException and the web address below is opened
            // instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://note/100000000000004"));
            intent.setPackage("com.facebook.katana");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/notes/example-page/privacy-policy/100000000000004/"));
            startActivity(intent);
        }
    }

    private void inviteFriends() {
        trackEvent(AboutUsActivity.class.getSimpleName(), "inviteFriends", "Invite friends from About us");
        AppUtils.shareApp(this);
    }

    private void rateUs() {
        trackEvent(AboutUsActivity.class.getSimpleName(), "rateUs", "launch Google Play Store app page from About us");

        AppUtils.rateApp(this);
    }

    private void openFacebookPage() {
        trackEvent(AboutUsActivity.class.getSimpleName(), "openFacebookPage", "launch facebook page from About us");

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
            intent.setPackage("com.facebook.katana");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExamplePage")));
        }
    }

    private void openTwitterPage() {
        trackEvent(AboutUsActivity.class.getSimpleName(), "openTwitterPage", "launch twitter page from About us");

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=100000000000002"));
            intent.setPackage("com.twitter.android");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExamplePage")));
        }
    }

    private void openGooglePlusPage() {
        trackEvent(AboutUsActivity.class.getSimpleName(), "openGooglePlusPage", "launch g+ page from About us");

        // The same https URI serves both attempts; only the package restriction differs, so the
        // fallback lets any handler open it.
        Uri uri = Uri.parse("https://plus.google.com/100000000000003");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.google.android.apps.plus");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void sendEmail() {
        String subject = "Map Coordinates v. " + versionName;
        trackEvent(AboutUsActivity.class.getSimpleName(), "sendEmail", subject);
        AppUtils.sendEmail(this, subject);
    }

    private void donatePayPal() {
        trackEvent(AboutUsActivity.class.getSimpleName(), "donatePayPalOnClick", "launch paypal donation website from About us");

        // Uri.Builder encodes each query value, so the locale country and item name need no manual
        // escaping.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("www.paypal.com").path("cgi-bin/webscr");
        builder.appendQueryParameter("cmd", "_donations");
        builder.appendQueryParameter("business", "donations@app.example");
        // The lc parameter follows the device configuration's country, so the donation page varies
        // by locale.
        final String country = getResources().getConfiguration().locale.getCountry();
        builder.appendQueryParameter("lc", country);
        builder.appendQueryParameter("item_name", "Map Coordinates donation");
        builder.appendQueryParameter("no_note", "1");
        builder.appendQueryParameter("no_shipping", "1");
        builder.appendQueryParameter("currency_code", "EUR");
        Uri uri = builder.build();

        // There is no fallback here; when nothing handles the https link the tap does nothing
        // visible.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // no app available to open the link
        }
    }
}
