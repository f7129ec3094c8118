/*
 * Empty package-private class with no fields or methods.
 */
package com.welrovan.app.free.utils;

class EmptyHolder {
}
