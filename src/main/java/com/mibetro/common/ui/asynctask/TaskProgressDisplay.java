package com.mibetro.common.ui.asynctask;

import com.mibetro.common.localization.LS;

/**
 * Shows the progress message of a running task; may be called from the background job.
 */
public interface TaskProgressDisplay {
    void setProgressMessage(LS progressMessage);
}
