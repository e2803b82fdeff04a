/*
 * Wraps the backend calls so each returns a Kotlin Result instead of throwing. One OkHttp client
 * feeds one Retrofit instance, which lazily builds the ApiInterface used by all three wrappers.
 * Each wrapper treats a 2xx response as success, turns any other status into a failure with its
 * code and message, and catches thrown exceptions, timeouts included, as failures. chatCompletion
 * first builds its message list through PromptGenerator.
 */
package com.dalsatra.animeaichat.network

import android.util.Log
import com.dalsatra.animeaichat.Constants
import com.dalsatra.animeaichat.PromptGenerator
import com.dalsatra.animeaichat.model.CharacterData
import com.dalsatra.animeaichat.model.ChatMessage
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    // The backend's address; the system property "animeaichat.baseUrl" points it elsewhere.
    private val BASE_URL = System.getProperty("animeaichat.baseUrl", "http://203.0.113.10/")

    /**
     * Level BODY logs headers and full bodies of every call, so prompts and replies appear in the
     * log.
     */
    private val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }

    /**
     * Each phase may wait up to 30 seconds; a longer stall throws, and the wrappers' catch blocks
     * report it as a failure.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(logging)
        .build()

    /**
     * Retrofit only accepts a base URL ending in "/", so relative paths like "v1/reply" are
     * appended to it.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build()

    /**
     * Built on first access and then shared by every wrapper below.
     */
    val apiInterface: ApiInterface by lazy {
        retrofit.create(ApiInterface::class.java)
    }

    suspend fun moderations(message: String): Result<Response<ModerationsResponse>> {
        return try {
            val response = apiInterface.moderations(ModerationsRequest(message))
            if (response.isSuccessful) {
                Result.success(response)
            } else {
                // A 429 reply, for example, becomes "Error: 429 Too Many Requests" when the server
                // sends that reason phrase.
                Result.failure(Exception("Error: ${response.code()} ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun chatCompletion(
        history: List<ChatMessage>,
        data: CharacterData,
        newUserMessage: String
    ): Result<Response<ChatCompletionResponse>> {
        // The character data, the prior history and the new text become the full message list sent
        // to the model.
        val updatedList = PromptGenerator.getReplyMessagePrompt(data, history, newUserMessage)
        Log.d("AISystem", "Message to AI System:\n${updatedList}")

        // Model, token cap and temperature come from Constants, while both penalties are fixed at
        // 0.5 here.
        val chatCompletionRequest = ChatCompletionRequest(
            model = Constants.MODEL_GPT_3_5_TURBO,
            messages = updatedList,
            max_tokens = Constants.MAX_TOKENS,
            temperature = Constants.DEFAULT_MODEL_TEMPERATURE,
            presence_penalty = 0.5f,
            frequency_penalty = 0.5f,
        )

        return try {
            val response = apiInterface.chatCompletion(chatCompletionRequest)
            if (response.isSuccessful) {
                Result.success(response)
            } else {
                Result.failure(Exception("Error: ${response.code()} ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun checkForceUpdate(): Result<Response<ForceUpdateResponse>> {
        return try {
            // No arguments are passed, so the interface's default query values are sent.
            val response = apiInterface.checkForceUpdate()
            if (response.isSuccessful) {
                Result.success(response)
            } else {
                Result.failure(Exception("Error: ${response.code()} ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
