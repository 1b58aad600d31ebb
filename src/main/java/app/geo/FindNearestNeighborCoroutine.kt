package app.geo

/**
 * Suspends until the pending load job has completed and returns its result.
 */
internal suspend fun GeoLookup.findNearestNeighbor() = getLoadJob().await()
