/*
 * Body of v1/checkForceUpdate, where Gson maps the "forceUpdate" JSON key to this flag.
 */
package com.dalsatra.animeaichat.network

data class ForceUpdateResponse(
    val forceUpdate: Boolean
)
