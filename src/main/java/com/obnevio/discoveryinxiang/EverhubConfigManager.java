/*
 * Gives the whole app one shared EverhubConfig: the manager is created lazily through its holder
 * class and getConfig always returns that same object.
 */
package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.model.EverhubConfig;

public class EverhubConfigManager {
    private EverhubConfigManager(){

    }

    static class InstanceHolder {
        static EverhubConfigManager instance = new EverhubConfigManager();
    }

    public static EverhubConfigManager getInstance(){
        return InstanceHolder.instance;
    }

    private EverhubConfig config = new EverhubConfig();

    public EverhubConfig getConfig(){
        return config;
    }
}
