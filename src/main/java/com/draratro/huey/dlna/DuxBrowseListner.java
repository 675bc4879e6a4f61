/*
 * Callback contract for Dux browsing: per-browse progress counts, and database-insert requests by
 * handle.
 */
package com.draratro.huey.dlna;

/**
 * Callback for DUX browse
 *
 */
public interface DuxBrowseListner {
    public void notifyBrowseResult(int browseid,int total,int updated,int error);
    public void synchronizeDbInsert(long db);
}
