package com.galvivo.authv4

import com.galvivo.ResultAPI

/**
 * MetadataInitInteraction 결과를 불러와 앞의 두 값을 callback으로 전달
 */
internal suspend fun fetchMetadataInitInteraction(forceReload: Boolean, callback: (ResultAPI, Any?) -> Unit) {
    // This suspends until the fetch ends. The callback then gets the pair's first and second
    // values.
    val result = AuthV4Network.Provision.getMetadataInitInteraction(forceReload)
    callback.invoke(result.first, result.second)
}
