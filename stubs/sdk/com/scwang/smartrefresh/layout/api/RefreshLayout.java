/*
 * Stand-in for SmartRefreshLayout's RefreshLayout interface: what a refresh/load-more listener
 * receives, so it can end the refresh or load. Not the vendor's code.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadMore();
}
