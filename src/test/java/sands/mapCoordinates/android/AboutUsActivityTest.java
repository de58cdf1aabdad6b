/*
 * Checks the about screen. It must show the version text, and tapping each entry must start an
 * intent whose action, data, target package and subject match the expected string. The logs entry
 * starts an explicit activity instead. The community entry starts only once the package manager
 * can resolve a viewer for its link.
 */
package sands.mapCoordinates.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sands.mapCoordinates.android.logs.LogsActivity;
import sands.mapCoordinates.res.R;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /**
     * Clicks the view, takes the next recorded launch and, if it is a chooser, unwraps the intent
     * it carries. It returns action, data, package and subject joined by spaces, printing absent
     * parts as null; a share entry therefore reads "android.intent.action.SEND null null" followed
     * by its subject. getNextStartedActivity removes the launch it returns, so each call reads
     * only its own tap. A click that starts nothing leaves intent null, and this method then
     * throws.
     */
    private static String tap(AboutUsActivity activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return intent.getAction() + " " + intent.getDataString() + " " + intent.getPackage() + " "
                + intent.getStringExtra(Intent.EXTRA_SUBJECT);
    }

    @Test
    public void versionShownAndEachEntrySendsItsIntent() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.help_version_tv_id)).getText().toString());

        assertEquals("android.intent.action.SEND null null Map Coordinates v. 1.0", tap(activity, R.id.help_email_tv_id));
        assertEquals("android.intent.action.SEND null null I wish to translate", tap(activity, R.id.help_translate_mail_textView));
        // Entries whose expected string names a package pin the intent to that app and use its own
        // URI scheme; the store, share and donation entries name no package.
        assertEquals("android.intent.action.VIEW fb://page/100000000000001 com.facebook.katana null", tap(activity, R.id.facebook_logo_imageView));
        assertEquals("android.intent.action.VIEW twitter://user?user_id=100000000000002 com.twitter.android null", tap(activity, R.id.twitter_logo_imageView));
        assertEquals("android.intent.action.VIEW https://plus.google.com/100000000000003 com.google.android.apps.plus null", tap(activity, R.id.google_plus_logo_imageView));
        assertEquals("android.intent.action.VIEW fb://note/100000000000004 com.facebook.katana null", tap(activity, R.id.privacyPolicy_textView));
        assertEquals("android.intent.action.VIEW market://details?id=sands.mapCoordinates.android.paidPro null null", tap(activity, R.id.rate_us_textView));
        assertEquals("android.intent.action.SEND null null Map Coordinates Pro!", tap(activity, R.id.invite_friends_textView));
        assertEquals("android.intent.action.VIEW https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40app.example"
                + "&lc=US&item_name=Map%20Coordinates%20donation&no_note=1&no_shipping=1&currency_code=EUR null null",
                tap(activity, R.id.help_donate_with_paypal_button));
        // This entry starts a component by class rather than by action, so the test checks the
        // component's class name instead of using tap.
        activity.findViewById(R.id.sendLogs_textView).performClick();
        assertEquals(LogsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the community page opens when something can show it
        Intent community = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://community.example/map-app"));
        // Registers a resolver entry for exactly this view intent so the package manager finds an
        // activity for the link. Without it the entry starts nothing, and tap would throw on the
        // null intent.
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(community, browser);
        assertEquals("android.intent.action.VIEW https://community.example/map-app null null",
                tap(activity, R.id.help_join_for_beta_testing_tv_id));
    }
}
