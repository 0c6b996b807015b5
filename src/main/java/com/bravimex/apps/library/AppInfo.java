/*
 * Holds the five strings that the drawer's setup takes and only hands them back through getters.
 * Nothing is checked or parsed, so platform and login mode stay strings such as "1", "2" or "0".
 */
package com.bravimex.apps.library;

/**
 * What the hosting app tells the drawer about itself. Login mode "0" hides the login row.
 */
public class AppInfo {

    private String name;
    private String id;
    private String version;
    private String platform;
    private String loginMode;

    public AppInfo(String name, String id, String version, String platform, String loginMode)
    {
        this.name = name;
        this.id = id;
        this.version = version;
        this.platform = platform;
        this.loginMode = loginMode;
    }

    public String getName()
    {
        return name;
    }

    public String getId()
    {
        return id;
    }

    public String getVersion()
    {
        return version;
    }

    public String getPlatform()
    {
        return platform;
    }

    public String getLoginMode()
    {
        return loginMode;
    }
}
