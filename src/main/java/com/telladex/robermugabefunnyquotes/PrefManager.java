/*
 * Wraps one private SharedPreferences file named "rmfq_pref" with typed getters and setters for an
 * ad count, a first-run flag, a username, a server URL, an API home and a feed cache. Each setter
 * puts its value through one shared editor and commits at once; each getter gives a fixed default
 * when the key is missing.
 */
package com.telladex.robermugabefunnyquotes;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    private static final String SERVER_URL = "server_url";
    private static final String API_HOME = "api_url";
    private static final String FEED_CACHE = "feed_cache";
    private static final String IS_FIRST_TIME = "is_first_time";
    private static final String USERNAME = "username";
    private static final String AD_COUNT = "ad_count";
    private static final String PREFERENCE_NAME = "rmfq_pref";
    private SharedPreferences pref;

    private SharedPreferences.Editor editor;

    private Context myContext;

    // shared pref mode
    int PRIVATE_MODE = 0;

    public PrefManager(Context context) {
        this.myContext = context;
        pref = myContext.getSharedPreferences(PREFERENCE_NAME,
                PRIVATE_MODE);
        // One editor is reused by every setter; each commit writes whatever was put since the last
        // one.
        editor = pref.edit();
    }

    public void setAdCount(int count) {
        editor.putInt(AD_COUNT, count);
        // commit writes synchronously on the calling thread, and its success result is ignored
        // here.
        editor.commit();
    }

    public int getAdCount() {
        return pref.getInt(AD_COUNT, 0);
    }

    /**
     * Resets only the ad count to 0; every other key keeps its value.
     */
    public void clearPreference(){
        setAdCount(0);
    }

    public void setIsFirstTime(boolean firstTime) {
        editor.putBoolean(IS_FIRST_TIME, firstTime);
        editor.commit();
    }

    public boolean getIsFirstTime() {
        // Defaults to true, so a fresh install counts as a first run until setIsFirstTime(false)
        // is stored.
        return pref.getBoolean(IS_FIRST_TIME, true);
    }

    public void setUsername(String username) {
        editor.putString(USERNAME, username);
        editor.commit();
    }

    public String getUsername() {
        return pref.getString(USERNAME, "User");
    }

    public void setServerUrl(String url) {
        editor.putString(SERVER_URL, url);
        editor.commit();
    }

    public String getServerUrl() {
        // An empty string means no URL has been stored yet.
        return pref.getString(SERVER_URL, "");
    }

    public void setApiHome(String apiKey) {
        editor.putString(API_HOME, apiKey);
        editor.commit();
    }

    public String getApiHome() {
        return pref.getString(API_HOME, "");
    }

    public void setFeedCache(String info){
        editor.putString(FEED_CACHE, info);
        editor.commit();
    }
    
    public String getFeedCache(){
        return pref.getString(FEED_CACHE,"");
    }
}
