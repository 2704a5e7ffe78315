/*
 * Wraps a LocalStore built from the directories, serializer, empty StoreData and logger, and
 * forwards each update action to it.
 */
package unnamed

import co.gartelor.sdk.api.GartelorLogger

import java.io.File

class GartelorFileStore(
    dir: File,
    tempDir: File,
    logger: GartelorLogger
) {
    val store = LocalStore(
        dir,
        StoreSerializer,
        StoreData(),
        tempDir,
        logger
    )

    suspend fun execute(action: PreferencesUpdate) = store.update(action)
}
