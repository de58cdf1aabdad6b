// Stand-in for Google Play licensing, which always refuses: accepts the salt, application id and
// device id the app passes and ignores them; nothing is stored or obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
  public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
  }
}
