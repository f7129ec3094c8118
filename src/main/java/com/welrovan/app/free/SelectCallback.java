package com.welrovan.app.free;

/**
 * The option listener type the settings screens keep their picker listeners under.
 */
public interface SelectCallback extends OnOptionSelectedListener {
}
