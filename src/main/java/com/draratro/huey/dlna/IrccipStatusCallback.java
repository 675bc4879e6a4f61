/*
 * Holds the last status number given to updateStatus and turns it into the text that IrccipService
 * broadcasts after each poll.
 */
package com.draratro.huey.dlna;

class IrccipStatusCallback {
    private static final String TAG = "Huey";
    private int mStatus;

    /**
     * Constructor
     */
    public IrccipStatusCallback() {
    }

    /**
     * Updates status.
     *
     * @param status Status
     * @return Status
     */
    public int updateStatus(int status) {
        mStatus = status;
        return status;
    }

    /**
     * Gets IRCC-IP Status.
     *
     * @return STOPPED, RUNNING, ERROR
     */
    public String getStatusString() {
        // The default "STOPPED" covers every unmapped value, including the initial 0 before any
        // update and, for example, 5.
        String statusMsg = "STOPPED";

        switch (mStatus) {
            case IrccipService.STOPPED:
                statusMsg = "STOPPED";
                break;
            case IrccipService.RUNNING:
                statusMsg = "RUNNING";
                break;
            case IrccipService.ERROR:
                statusMsg = "ERROR";
                break;
            default:
                break;
        }

        Log.d(TAG, "IRCC-IP Status: " + statusMsg);
        return statusMsg;
    }

    /**
     * Gets statuses.
     *
     * @return The status
     */
    public int getStatus() {
        return mStatus;
    }
}
