/* Stand-in for the Vungle SDK (com.vungle.warren.error), not the real SDK: only the members this app calls. */
package com.vungle.warren.error;

public class VungleException extends Exception {
    /**
     * Built from a message here; the real one takes an error code.
     */
    public VungleException(String message) {
        super(message);
    }
}
