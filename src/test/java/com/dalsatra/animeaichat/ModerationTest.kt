/*
 * Tests ApiClient.moderations against a backend whose only flagged word is "hate". The flag
 * follows the word regardless of case ("HATE" matches), and a 500 status comes back as a failed
 * Result rather than a thrown exception. The class is not an AppTest, so it runs without
 * Robolectric and starts its backend as a field.
 */
package com.dalsatra.animeaichat

import com.dalsatra.animeaichat.backend.Backend
import com.dalsatra.animeaichat.network.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URI

class ModerationTest {

    private val backend = Backend(URI(System.getProperty("animeaichat.baseUrl")).port, 0, listOf("hate"))

    @After
    fun tearDown() = backend.stop()

    @Test
    fun moderationReturnsTheBackendsVerdict() = runBlocking {
        assertEquals(true, ApiClient.moderations("I HATE mondays").getOrNull()?.body()?.flagged)
        assertEquals(false, ApiClient.moderations("I like mondays").getOrNull()?.body()?.flagged)
        // Every later call to this backend now fails with status 500.
        backend.failStatus = 500
        assertTrue(ApiClient.moderations("I like mondays").isFailure)
    }
}
