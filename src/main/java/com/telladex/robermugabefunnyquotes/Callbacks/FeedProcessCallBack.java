/*
 * Callback contract for delivering either a parsed list of Feed items or an error message.
 */
package com.telladex.robermugabefunnyquotes.Callbacks;

import com.telladex.robermugabefunnyquotes.Model.Feed;

import java.util.ArrayList;

public interface FeedProcessCallBack {
    void successCallback(ArrayList<Feed> feeds);
    void failedCallback(String error);
}
