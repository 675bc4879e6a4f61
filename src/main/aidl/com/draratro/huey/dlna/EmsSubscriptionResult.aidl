package com.draratro.huey.dlna;

parcelable EmsSubscriptionResult;
