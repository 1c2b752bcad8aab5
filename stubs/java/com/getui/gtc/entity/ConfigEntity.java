// Stand-in for the Getui GTC SDK's ConfigEntity (SDK not served): one row of the session table "t".
package com.getui.gtc.entity;

public class ConfigEntity {

    public int id;
    public long startTime;
    public long reportTime;
}
