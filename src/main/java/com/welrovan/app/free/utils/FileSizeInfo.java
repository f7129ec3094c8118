/*
 * Plain mutable holder of a size, a status and a released-memory count.
 */
package com.welrovan.app.free.utils;

public class FileSizeInfo {
    public long size;
    public int status;
    public int releasedMemory;
}
