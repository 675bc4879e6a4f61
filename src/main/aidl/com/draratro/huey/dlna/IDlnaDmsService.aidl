package com.draratro.huey.dlna;

interface IDlnaDmsService {
    int setCDSObject(in byte[] cdsInfoOfFixedContainer);
    void start();
    void stop();
    int getStatus();
    void updateID();
    String getUDN();
    int setUDN(String udn);
    String getFN();
    int setFN(String friendlyName);
    String getNwIf();
    int setNwIf(String ifNames);
    int getRegMode();
    void setRegMode(int regMode);
    int getClientCount(int mode);
    byte[] getClientInfo(int mode, int no);
    int addClient(in byte[] client);
    int removeClient(in byte[] client);
    int updateClient(in byte[] client);
    int setProperty(String prop, String value);
    int setPluginProperty(String key, String value);
}
