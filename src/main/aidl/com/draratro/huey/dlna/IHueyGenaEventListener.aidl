package com.draratro.huey.dlna;

interface IHueyGenaEventListener {
    void onEvent(in byte[] genaEvent);
}
