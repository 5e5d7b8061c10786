/*
 * Carries the result of the initial task-search step, which is the chosen task and the term the
 * user searched with. The work zone and asset flag are passed on to BaseInitialStepResult.
 */
package com.mibetro.customerportal.ui.createwo.search;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.customerportal.ui.createwo.BaseInitialStepResult;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.createwo.tasks.TaskSearchItem;

public class TaskWrapper extends BaseInitialStepResult {

    private final TaskSearchItem _task;
    private final String _taskSearchTerm;

    private TaskWrapper(ParcelReader parcel) {
        super(parcel);
        _task = parcel.readMibetroParcelable();
        _taskSearchTerm = parcel.readString();
    }

    public TaskWrapper(TaskSearchItem task, String taskSearchTerm, WorkZoneWrapper workZoneWrapper, boolean isAssetDefined) {
        super(workZoneWrapper, isAssetDefined);
        _task = task;
        _taskSearchTerm = taskSearchTerm;
    }

    public TaskSearchItem getTask() { return _task; }

    public String getTaskSearchTerm() { return _taskSearchTerm; }

    /**
     * Write order must mirror the parcel constructor: base fields, then task, then search term.
     * Reordering either side misreads every later value.
     */
    @Override
    public void writeToParcel(ParcelWriter parcel) {
        super.writeToParcel(parcel);
        parcel.writeMibetroParcelable(_task);
        parcel.writeString(_taskSearchTerm);
    }
}
