package com.draratro.huey.dlna;

import com.draratro.huey.dlna.ClientInfo;

interface IIrccipService {
    int GetPluginInfo();
    void start();
    void stop();
    int getStatus();
    String getFN();
    int setFN(String friendlyName);
    String getNwIf();
    int setNwIf(String ifName);
    int getRegMode();
    void setRegMode(int regMode);
    int getClientCount(int mode);
    ClientInfo getClientInfo(int mode, int index);
    int addClient(in ClientInfo clientInfo);
    int removeClient(in ClientInfo clientInfo);
    int updateClient(in ClientInfo clientInfo);
    int setPluginProperty(String key, String value);
}
