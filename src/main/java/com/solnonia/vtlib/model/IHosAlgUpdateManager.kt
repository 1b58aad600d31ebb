/*
 * Contract for an object that exposes an IHosAlgorithm and takes in daily and history model
 * changes. It also offers recalculation for a date, a refresh, a suspending update and
 * registration of OnHosAlgChangeListener callbacks.
 */
package com.solnonia.vtlib.model

import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.ModelChanges
import org.joda.time.DateTime

interface IHosAlgUpdateManager {

    val hosAlgorithm: IHosAlgorithm

    fun addListener(onHosAlgChangeListener: OnHosAlgChangeListener)

    fun onDailyChanges(modelChanges: ModelChanges<IDriverDaily>)

    fun onHistoryChanges(modelChanges: ModelChanges<IDriverHistory>)

    fun recalculate(date: DateTime)

    fun refresh()

    fun removeListener(onHosAlgChangeListener: OnHosAlgChangeListener)

    suspend fun updateSuspend()
}
