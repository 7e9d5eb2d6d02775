/* Stand-in for the OfferToro SDK (com.offertoro.sdk.exception), not the real SDK: only the members this app calls. */
package com.offertoro.sdk.exception;

public class OTException extends Exception {
    public OTException(String message) {
        super(message);
    }
}
