/*
 * A BaseGoOneBackNavigation whose forward step does nothing and reports NoNavigation; both
 * constructors only delegate to the base.
 */
package com.mibetro.common.ui.delegatedactions

import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.ui.core.BaseActivity

class GoOneBackNavigation : BaseGoOneBackNavigation {
    constructor() : super()
    constructor(reader: ParcelReader) : super(reader)

    override fun doForwardNavigation(parent: BaseActivity): CompoundNavigation.NavigationKind {
        return CompoundNavigation.NavigationKind.NoNavigation
    }
}
