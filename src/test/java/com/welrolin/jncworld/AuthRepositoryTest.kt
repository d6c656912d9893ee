/*
 * Runs AuthRepository against the API started in setUp and checks results through the preferences
 * holding tokens and the cached user. Each test goes through JNCWorldApp.app, so Robolectric must
 * have created the application first.
 */
package com.welrolin.jncworld

import com.google.gson.Gson
import com.welrolin.jncworld.app.JNCWorldApp
import com.welrolin.jncworld.data.error.ApiError
import com.welrolin.jncworld.data.model.User
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val repository get() = JNCWorldApp.app.authRepository
    private val preference get() = JNCWorldApp.app.preferences.preference
    /**
     * Parses the user JSON the app cached, in the form UserLocalDataSource writes it.
     */
    private val storedUser get() = Gson().fromJson(preference.getString("user", null), User::class.java)
    /**
     * Rewrites a three-byte file on each read, giving a small file to upload.
     */
    private val image get() = File(JNCWorldApp.app.cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }

    @Before
    fun setUp() = startApi()

    @Test
    fun registersNewAccountWithImage() = runBlocking {
        // nanoTime makes the address unique per run, so the account is new.
        val email = "new${System.nanoTime()}@jnc.test"
        assertTrue(register(email, true, image))
        // Registering a new account leaves no auth token stored, though the user is cached.
        assertNull(preference.getString("auth_token", null))
        assertEquals(email, storedUser.email)
        assertTrue(repository.login(email, "Secret123"))
        assertEquals("Tester", storedUser.publicName)
        assertNotNull(storedUser.image)
        // Registering the same address again must fail with HTTP status 409 carried in
        // ApiError.code.
        assertEquals(409, runCatching { register(email, true) }.exceptionOrNull().let { it as ApiError }.code)
    }

    @Test
    fun editsProfileBehindTheToken() = runBlocking {
        repository.login("user25@jnc.test", "Secret123")
        // With a token stored from login, register is expected to succeed and keep that token.
        assertTrue(register("", false, image))
        assertNotNull(preference.getString("auth_token", null))
        assertEquals("Tester", storedUser.publicName)
        repository.login("user25@jnc.test", "Secret123")
        assertNotNull(storedUser.image)
    }

    @Test
    fun forgetsAndChangesPassword() = runBlocking {
        val email = "pw${System.nanoTime()}@jnc.test"
        register(email, true)
        assertTrue(repository.forgotPassword(email).message.isNotEmpty())
        assertTrue(runCatching { repository.forgotPassword("nobody@jnc.test") }.isFailure)
        repository.login(email, "Secret123")
        // A wrong old password must make resetPassword fail before the right one changes it.
        assertTrue(runCatching { repository.resetPassword("Wrong1234", "Newpass123") }.isFailure)
        assertTrue(repository.resetPassword("Secret123", "Newpass123").changed)
        assertTrue(runCatching { repository.login(email, "Secret123") }.isFailure)
        assertTrue(repository.login(email, "Newpass123"))
        repository.clearToken()
        // clearToken removes the key rather than emptying it.
        assertFalse(preference.contains("auth_token"))
    }

    @Test
    fun looksUpPlaces() = runBlocking {
        // Postcode 1700 is expected to give two place names in this order, and 9999 an empty list.
        assertEquals(listOf("Fribourg", "Freiburg"), repository.location(1700))
        assertEquals(listOf<String>(), repository.location(9999))
    }
}
