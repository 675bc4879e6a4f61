package com.draratro.huey.dlna.dmr.player;

// Declaration only, for aidl's import path: the interface itself is hand-written Java.
interface IDmrPlayerCallback {
    void onError(int iid, int what, String msg);
    void onChange(int iid, String newUri);
    void onCompletion(int iid, String uri);
    void onState(int iid, int state);
    void onSpliceChange(int iid, String newUri);
}
