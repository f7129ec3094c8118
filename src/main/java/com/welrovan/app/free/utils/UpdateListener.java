/*
 * Callback receiving one UpgradeChecker RESULT_ code per finished check.
 */
package com.welrovan.app.free.utils;

public interface UpdateListener {
    void onCheckResult(int errorCode);
}
