/*
 * Requests one level of the asset drill-down for an asset id and keeps the child assets, tasks and
 * units from the reply. The getters return null until handleResponse has run. Default tasks are
 * dropped when the theme's hide-default-task mode says to always hide them.
 */
package com.mibetro.customerportal.ui.createwo.drilldown;

import androidx.annotation.NonNull;

import com.mibetro.common.Tools;
import com.mibetro.common.utils.tools.Predicate;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.network.json.JsonNodeWriter;
import com.mibetro.customerportal.network.messages.BaseJsonMessage;

import java.util.List;

public class GetDrillDownLevelMessage extends BaseJsonMessage {

    private final int _assetId;

    private List<Asset> _assets;
    private List<Task> _tasks;
    private List<Asset> _units;
    private boolean _isDefaultTaskHidden;

    public GetDrillDownLevelMessage(final int assetId) {
        super();
        _assetId = assetId;
    }

    @Override
    public void fillRequest(@NonNull final JsonNodeWriter parser) {
        parser.put("assetId", _assetId);
    }

    public List<Asset> getAssets() {
        return _assets;
    }

    public List<Task> getTasks() {
        return _tasks;
    }

    public List<Asset> getUnits() {
        return _units;
    }

    @Override
    public String getWebMethodName() {
        return "GetDrillDownLevel";
    }

    /**
     * Keeps only the tasks whose isDefault flag is false.
     */
    private List<Task> excludeDefaultTasks(@NonNull final List<Task> tasks) {
        return Tools.filter(tasks, new Predicate<Task>() {
            @Override
            public boolean matches(@NonNull Task task) {
                return !task.isDefault();
            }
        });
    }

    @Override
    public void handleResponse(@NonNull final JsonNodeParser parser) {
        super.handleResponse(parser);
        _assets = parser.parseList("childList", Asset.class);
        List<Task> tasks = parser.parseList("taskList", Task.class);
        _units = parser.parseList("unitList", Asset.class);

        // With always-hide on, a reply of one default task and one other keeps only the other, and
        // the flag is false. A reply of only default tasks leaves an empty list and sets the flag
        // true. The flag is also true when always-hide is on and the server sent no tasks at all.
        final boolean shouldExcludeDefaultTasks = getContext().getThemeSettings().getHideDefaultTaskMode().isAlwaysHideDefaultTask();
        _tasks = shouldExcludeDefaultTasks ? excludeDefaultTasks(tasks) : tasks;
        _isDefaultTaskHidden = shouldExcludeDefaultTasks && _tasks.isEmpty();
    }

    public boolean isDefaultTaskHidden() {
        return _isDefaultTaskHidden;
    }
}
