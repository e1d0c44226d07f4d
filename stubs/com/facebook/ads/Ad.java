// Stand-in for the Audience Network SDK (com.facebook.ads), which is not served here: only the
// members this app calls. No ad ever fills, so every load ends in the listener's onError.
package com.facebook.ads;

public interface Ad {
}
