package com.utils.systeminfo;

// Device information filled by SystemInfo and sent as JSON (the field names are the keys).
public class SystemInfoBean {
    /**
     * Renaming a field changes its JSON key.
     */
    public String XTBB, SJPP, SJXH, IMEI, IMSI, SJHM, YYS;
    public String ZNC, ZNCMC, DQNC, DQNCMC;
    public String CPUMC, CPUHX, CPUZDPL, CPUZXPL, CPUDQPL;
    public String MACADDR, NIP, WIP;
    public String PTBB;
    public int PTBBH;
    public String WLLXMC;
    public int WLLXDM;
}
