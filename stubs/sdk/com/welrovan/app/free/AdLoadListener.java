package com.welrovan.app.free;

/**
 * Stand-in for an outside ad SDK's load-listener type (not available here); no member is called.
 */
public interface AdLoadListener {
}
