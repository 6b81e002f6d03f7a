// Stand-in for the Airbridge SDK's internal tracker (co.ab180.airbridge.internal.Tracker), which no registry here serves.
package co.ab180.airbridge.internal

class Tracker {
    val trackedDeeplinks = mutableListOf<String>()

    fun trackDeeplink(deeplink: String) {
        trackedDeeplinks.add(deeplink)
    }
}
