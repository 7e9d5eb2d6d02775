/* Stand-in for the Pollfish SDK (com.pollfish.callback), not the real SDK: only the members this app calls, under plain names. */
package com.pollfish.callback;

public interface OpenedListener {
    void onOpened();
}
