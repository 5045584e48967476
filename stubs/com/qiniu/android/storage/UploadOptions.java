package com.qiniu.android.storage;

/** Working replacement for Qiniu: upload options (callers pass none). */
public class UploadOptions {
}
