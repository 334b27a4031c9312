/* Stand-in for the Google AdMob SDK's Ad (not served by any registry). */
package com.google.ads;

public interface Ad {
}
