/*
 * Runs AttributionIdLoader on Dispatchers.IO and returns its result, using loader case 0 when mode
 * is 0 and case 1 for any other mode; if the matching flag, adjustEnabled or appsFlyerEnabled, is
 * false, it returns null without loading.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdIdFetcher(
    val holder: AttributionSdks,
    val mode: Int,
) {
    suspend operator fun invoke(context: Context): Any? = when (mode) {
        0 -> {
            if (!(holder.adjustEnabled.value as Boolean)) {
                null
            } else {
                withContext(
                    Dispatchers.IO,
                    AttributionIdLoader(context, holder, null, 0),
                )
            }
        }

        else -> {
            if (!(holder.appsFlyerEnabled.value as Boolean)) {
                null
            } else {
                withContext(
                    Dispatchers.IO,
                    AttributionIdLoader(context, holder, null, 1),
                )
            }
        }
    }
}
