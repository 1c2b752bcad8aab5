// Stand-in for the Getui GTC SDK's TaskEntity (SDK not served): a stored task and its versions.
package com.getui.gtc.entity;

public class TaskEntity {

    public int id;
    public String currentVersion;
    public String expectedVersion;
    public String path;
    public long timestamp;
    public String content;
}
