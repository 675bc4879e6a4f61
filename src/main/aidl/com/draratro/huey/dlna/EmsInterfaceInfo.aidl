package com.draratro.huey.dlna;

parcelable EmsInterfaceInfo;
