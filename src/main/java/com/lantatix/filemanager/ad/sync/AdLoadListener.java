/*
 * Receives AdFetchTask results: main data first, then each album load labelled "slide" or
 * "shortcut".
 */
package com.lantatix.filemanager.ad.sync;

public interface AdLoadListener {
    void onFetched(boolean success);
    void onTypeFetched(boolean success,String type);
}
