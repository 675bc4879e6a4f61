package com.draratro.huey.dlna;

parcelable HueyNacAccessNotifyInfo;
