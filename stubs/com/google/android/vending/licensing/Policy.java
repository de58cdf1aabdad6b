// Stand-in for Google Play licensing, which always refuses: there is no licence server here, so
// no policy can ever allow. Only the type and the not-licensed code remain.
package com.google.android.vending.licensing;

public interface Policy {
  /** The real library's not-licensed response code (0x0231). */
  int NOT_LICENSED = 0x0231;
}
