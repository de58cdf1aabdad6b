// Stand-in for Google Play licensing, which always refuses: only the type that
// ServerManagedPolicy is built with; nothing is stored, so nothing needs obfuscating.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
