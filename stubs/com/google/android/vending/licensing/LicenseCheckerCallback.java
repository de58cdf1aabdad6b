// Stand-in for Google Play licensing, which always refuses: the callback the licence check
// answers through. The stand-in checker only ever calls dontAllow.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
  void allow(int reason);

  void dontAllow(int reason);

  void applicationError(int errorCode);
}
