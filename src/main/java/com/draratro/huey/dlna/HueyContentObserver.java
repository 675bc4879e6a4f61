/*
 * Reports every content change as an empty message with what 0 on the same handler the observer
 * was built with, leaving the reaction to that handler.
 */
package com.draratro.huey.dlna;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observes a MediaStore table and posts a message to the given Handler on each change.
 */
class HueyContentObserver extends ContentObserver {

    private final Handler mHandler;

    public HueyContentObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // selfChange is ignored, and each notification sends exactly one message.
        mHandler.sendEmptyMessage(0);
    }
}
