// Stand-in for Google Play licensing, which always refuses: a policy that keeps no cached licence
// response, so it can never grant access.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
  public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
  }
}
