/*
 * A one-step-back navigation that carries a ParcelableActivityAction. As its forward step it runs
 * that action on the parent activity and reports ForwardNavigationDone.
 */
package com.mibetro.common.ui.delegatedactions

import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter
import com.mibetro.common.ui.core.BaseActivity
import com.mibetro.common.ui.core.ParcelableActivityAction

class GoOneBackWithActionNavigation : BaseGoOneBackNavigation {
    private val action: ParcelableActivityAction<BaseActivity>

    /**
     * Reads the base state first and the action second, matching the order in writeToParcel;
     * changing either order breaks restoring.
     */
    constructor(reader: ParcelReader) : super(reader) {
        @Suppress("unchecked_cast")
        action = reader.readMibetroParcelable() as ParcelableActivityAction<BaseActivity>
    }

    constructor(action: ParcelableActivityAction<BaseActivity>) {
        this.action = action
    }

    override fun doForwardNavigation(parent: BaseActivity): CompoundNavigation.NavigationKind {
        action.onAction(parent)
        return CompoundNavigation.NavigationKind.ForwardNavigationDone
    }

    override fun writeToParcel(writer: ParcelWriter) {
        super.writeToParcel(writer)
        writer.writeMibetroParcelable(action)
    }
}
