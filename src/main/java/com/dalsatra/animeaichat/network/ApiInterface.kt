/*
 * Declares three backend endpoints, with paths relative to ApiClient's base URL. Each returns the
 * raw Response, so callers can check the status before reading the body.
 */
package com.dalsatra.animeaichat.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiInterface {
    @Headers("Content-Type: application/json")
    @POST("v1/reply")
    suspend fun chatCompletion(
        @Body body: ChatCompletionRequest
    ): Response<ChatCompletionResponse>

    @Headers("Content-Type: application/json")
    @GET("v1/checkForceUpdate")
    suspend fun checkForceUpdate(
        @Query("application") application: String = "android",
        @Query("app_version") appVersion: String = "201000"
    ): Response<ForceUpdateResponse>

    @Headers("Content-Type: application/json")
    @POST("v1/moderations")
    suspend fun moderations(
        @Body body: ModerationsRequest
    ): Response<ModerationsResponse>
}
