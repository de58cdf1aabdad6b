// Stand-in for Google Play licensing, which always refuses. There is no licence server here:
// every checkAccess answers dontAllow(Policy.NOT_LICENSED = 561), posted on the main looper so the
// caller's onCreate finishes first. No key, policy, setting or date can make it allow.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
  }

  public synchronized void checkAccess(final LicenseCheckerCallback callback) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        callback.dontAllow(Policy.NOT_LICENSED);
      }
    });
  }

  /** Drops answers not yet delivered, as the real checker drops its server connection. */
  public synchronized void onDestroy() {
    mainHandler.removeCallbacksAndMessages(null);
  }
}
