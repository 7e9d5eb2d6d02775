/* Stand-in for the AdColony SDK (com.adcolony.sdk), not the real SDK: only the members this app calls. */
package com.adcolony.sdk;

public class AdColonyZone {
    AdColonyZone() {
    }
}
