/*
 * Reads asset summaries PAGE_SIZE at a time, filtered by the session's user ids, and fetches the
 * full assets for each page. Each asset goes into the trailer or vehicle list, and other types are
 * dropped. After each page it emits the running summary count, and it completes after an empty
 * page, a short page or disposal.
 */
package com.solnonia.drivertraq.dialogs

import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.AssetType
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Reads the session's vehicles and trailers page by page into the two lists, emitting the count
 * loaded so far after each page.
 */
internal class AssetPageLoader(
    private val dialog: SwitchEquipmentDialog,
    private val trailers: MutableList<IAsset>,
    private val vehicles: MutableList<IAsset>
) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val visibilitySetIds = dialog.userSession.userIds
        var page = 0
        var loaded = 0
        while (!emitter.isDisposed) {
            val summaries = dialog.equipmentUtil.getAssetDisplayList(PAGE_SIZE, page * PAGE_SIZE, visibilitySetIds)
            if (summaries.isEmpty()) break
            for (asset in dialog.equipmentUtil.getAssetsByIds(summaries.map { it.id })) {
                when (asset.assetType) {
                    AssetType.Trailer -> trailers.add(asset)
                    AssetType.Vehicle -> vehicles.add(asset)
                    else -> {}
                }
            }
            // The count includes summaries of every type, not only those kept.
            loaded += summaries.size
            emitter.onNext(loaded)
            // Example: 120 assets give pages of 50, 50 and 20; the short third page emits 120 and
            // ends the loop without an extra empty query.
            if (summaries.size < PAGE_SIZE) break
            page++
        }
        emitter.onComplete()
    }

    private companion object {
        const val PAGE_SIZE = 50
    }
}
