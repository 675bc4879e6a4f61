package com.draratro.huey.dlna;

import com.draratro.huey.dlna.ClientInfo;
import com.draratro.huey.dlna.HueyNacAccessNotifyInfo;
import com.draratro.huey.dlna.StateVar;
import com.draratro.huey.dlna.dmr.player.IDmrPlayer;

interface IDlnaDmrService {
    void start();
    void stop();
    int getStatus();
    String getUDN();
    int setUDN(String udn);
    String getFN();
    int setFN(String friendlyName);
    String getNwIf();
    int setNwIf(String ifName);
    int getRegMode();
    void setRegMode(int regMode);
    int getClientCount(int mode);
    ClientInfo getClientInfo(int mode, int index);
    int addClient(in ClientInfo client);
    int removeClient(in ClientInfo client);
    int updateClient(in ClientInfo client);
    HueyNacAccessNotifyInfo getLastAccessControlPoint();
    StateVar[] getStateVariables(int serviceID, int instanceID);
    int setProperty(String name, String value);
    int setPluginProperty(String name, String value);
    int setPlayer(IDmrPlayer playerInterface);
    void setBmsLog(String bmsLog);
    void setRVUContext(boolean enable);
}
