/*
 * Single-method listener that FeedsFragment implements to load the next page of feed items.
 */
package com.telladex.robermugabefunnyquotes.Callbacks;

public interface OnLoadMoreListener {
    void onLoadMore();
}
