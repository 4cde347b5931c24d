/*
 * Reports a request's outcome, with the response text on success or an error message on failure.
 */
package com.telladex.robermugabefunnyquotes.Callbacks;

public interface RequestCallBack {
    void successCallback(String response);
    void failedCallback(String error);
}
