package com.draratro.huey.dlna;

parcelable HTML5Ui;
