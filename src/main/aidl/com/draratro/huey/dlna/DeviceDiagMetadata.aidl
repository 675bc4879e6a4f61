package com.draratro.huey.dlna;

parcelable DeviceDiagMetadata;
