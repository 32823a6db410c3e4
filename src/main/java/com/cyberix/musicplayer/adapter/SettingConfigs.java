/*
 * Holds one process-wide JSON config, built lazily by parsing the built-in default on the first
 * getInstance call. The instance is never replaced, so every caller shares the same JSONObject.
 */
package com.cyberix.musicplayer.adapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's remote-tunable config. The default, shipped here, turns the ads on.
 */
public class SettingConfigs {

    public static final String DEFAULT_CONFIG = "{\"config_on\": true}";

    private static SettingConfigs instance;

    private final JSONObject config;

    private SettingConfigs(JSONObject config) {
        this.config = config;
    }

    /**
     * Synchronized so that two first calls at once can't build two instances.
     */
    public static synchronized SettingConfigs getInstance() {
        if (instance == null) {
            try {
                instance = new SettingConfigs(new JSONObject(DEFAULT_CONFIG));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public JSONObject getConfig() {
        return config;
    }
}
