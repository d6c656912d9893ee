/*
 * Tests LoginViewModel's email, Google and Facebook sign-in, the order of its input checks and
 * email validation against the local API server, plus the text and number helpers in utils. Each
 * test records the view model's UI states and awaits them in sequence. Each await consumes the
 * states up to its match. Social tokens are unique per run because the server keeps its accounts
 * for as long as it runs.
 */
package com.welrolin.jncworld

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import com.welrolin.jncworld.app.JNCWorldApp
import com.welrolin.jncworld.ui.login.LoginViewModel
import com.welrolin.jncworld.ui.login.LoginViewModel.LoginUiState
import com.welrolin.jncworld.ui.main.MainActivity
import com.welrolin.jncworld.utils.floor
import com.welrolin.jncworld.utils.getLocaleStringResource
import com.welrolin.jncworld.utils.isValidEmail
import com.welrolin.jncworld.utils.isValidPassword
import com.welrolin.jncworld.utils.isValidPhoneNumber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app get() = JNCWorldApp.app
    private lateinit var viewModel: LoginViewModel
    private lateinit var states: MutableList<LoginUiState>

    @Before
    fun setUp() {
        startApi()
        viewModel = ViewModelProvider(ViewModelStore(), app.viewModelFactory)[LoginViewModel::class.java]
        states = record(viewModel.uiState)
    }

    @Test
    fun emailLogin() {
        viewModel.login("user1@jnc.test", "Secret123")
        states.await { it == LoginUiState.LoginSuccess }
        val preference = app.preferences.preference
        // A successful login stores the token and the user JSON with its email. It also stores the
        // accepted versions, which are 1 and 1 as the server's user record reports.
        assertTrue(preference.getString("auth_token", "")!!.isNotEmpty())
        assertTrue(preference.getString("user", "")!!.contains("user1@jnc.test"))
        assertEquals(listOf(1, 1), listOf(preference.getInt("terms_version", 0), preference.getInt("privacy_version", 0)))

        viewModel.login("new@jnc.test", "Secret123")
        states.await { it == LoginUiState.NeedRegistration(false) }
        viewModel.login("user1@jnc.test", "Wrong1234")
        // The server's 401 message reaches the Error state unchanged, and the view model then
        // returns to Initializing.
        assertEquals("Wrong email or password.", (states.await { it is LoginUiState.Error } as LoginUiState.Error).thr.message)
        states.await { it == LoginUiState.Initializing }
    }

    @Test
    fun loginChecksRunInOrder() {
        // Each case fixes the fields before it and breaks the next one. The error that appears
        // therefore proves the order of the checks: empty email, malformed email, empty password,
        // then password format, since secret12 has no capital letter.
        listOf(
            Triple("", "", LoginUiState.EmailError(app.getString(R.string.error_login_email_empty))),
            Triple("user1", "", LoginUiState.EmailError(app.getString(R.string.error_login_email_wrong))),
            Triple("user1@jnc.test", "", LoginUiState.PasswordError(app.getString(R.string.error_login_password_wrong))),
            Triple("user1@jnc.test", "secret12", LoginUiState.PasswordError(app.getString(R.string.error_login_password_wrong_format)))
        ).forEach { (email, password, error) ->
            viewModel.login(email, password)
            states.await { it == error }
        }
    }

    @Test
    fun googleSignIn() {
        val account = mock(GoogleSignInAccount::class.java)
        // The server keys social accounts by provider and token, so a new token per run makes a
        // new account that still needs registration. A reused token would log straight in.
        `when`(account.idToken).thenReturn("google-${System.nanoTime()}")
        assertTrue(viewModel.gso.serverClientId == app.getString(R.string.google_server_client_id))
        viewModel.handleGoogleSignInResult(Tasks.forResult(account))
        states.await { it == LoginUiState.NeedRegistration(true) }
        // Once that account is registered, the same token finds it and logs in.
        assertTrue(register("", false))
        viewModel.handleGoogleSignInResult(Tasks.forResult(account))
        states.await { it == LoginUiState.LoginSuccess }
        viewModel.handleGoogleSignInResult(Tasks.forException(ApiException(Status.RESULT_INTERNAL_ERROR)))
        states.await { it is LoginUiState.Error }
    }

    @Test
    fun facebookLogin() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs a real Facebook login on the activity and takes the intent it started from the
        // Robolectric shadow. It builds a result for the request inside that intent and hands it
        // to the view model's callbackManager with the same request code.
        val answer = { code: Int, result: (LoginClient.Request) -> LoginClient.Result ->
            LoginManager.getInstance().logIn(activity, listOf("email"))
            val started = shadowOf(activity).nextStartedActivityForResult
            val request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!
                .getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
            val data = Intent().putExtra(LoginFragment.RESULT_KEY, result(request))
            viewModel.callbackManager.onActivityResult(started.requestCode, code, data)
        }
        val token = "facebook-${System.nanoTime()}"
        answer(RESULT_OK) {
            LoginClient.Result.createTokenResult(it, AccessToken(token, app.getString(R.string.facebook_app_id), "fb-user",
                listOf("email"), null, null, null, null, null, null))
        }
        states.await { it == LoginUiState.NeedRegistration(true) }
        states.await { it == LoginUiState.Initializing }
        // A cancelled Facebook login must leave no new state.
        answer(RESULT_CANCELED) { LoginClient.Result.createCancelResult(it, null) }
        Thread.sleep(200)
        assertTrue(states.isEmpty())
        answer(RESULT_OK) { LoginClient.Result.createErrorResult(it, "denied", "The login was denied.") }
        // An error result from Facebook reaches the view model as a FacebookException.
        assertTrue((states.await { it is LoginUiState.Error } as LoginUiState.Error).thr is FacebookException)
    }

    @Test
    fun emailValidation() {
        // The server validates only tokens it has issued, so a login comes before emailValidate.
        viewModel.login("user2@jnc.test", "Secret123")
        states.await { it == LoginUiState.LoginSuccess }
        viewModel.emailValidate()
        states.await { it == LoginUiState.EmailValidationSuccess }
        states.await { it == LoginUiState.Initializing }
        viewModel.resendEmailValidation("user2@jnc.test")
        states.await { it == LoginUiState.Progress }
        states.await { it == LoginUiState.Initializing }
        // An unknown email makes the server answer 404, which becomes Error.
        viewModel.resendEmailValidation("nobody@jnc.test")
        states.await { it is LoginUiState.Error }
    }

    @Test
    fun textRules() {
        assertTrue(isValidEmail("max.muster@jnc.test"))
        assertFalse(isValidEmail("max.muster@"))
        assertTrue(isValidPassword("Secret123"))
        // Each rejected password differs from Secret123 in one way: it is all lower case, all
        // upper case, has no digit, has only five characters, or contains a space.
        listOf("secret123", "SECRET123", "Secretabc", "Sec12", "Secret 123").forEach { assertFalse(it, isValidPassword(it)) }
        assertTrue(isValidPhoneNumber("+41791234567"))
        // The rejected numbers are one digit short, carry +49, use 0041 instead of +41, or contain
        // spaces.
        listOf("+4179123456", "+49791234567", "0041791234567", "+41 79 12345").forEach { assertFalse(it, isValidPhoneNumber(it)) }
        assertEquals("Privacy policy", getLocaleStringResource(R.string.settings_privacy_title, "en"))
        assertEquals("Datenschutzerklärung", getLocaleStringResource(R.string.settings_privacy_title, "de"))
        assertEquals(7.0f, floor(7.3f, 0.5f))
        // The negative case mirrors the positive one: -7.3 gives -7.0, the negation of the result
        // for 7.3.
        assertEquals(-7.0f, floor(-7.3f, 0.5f))
    }
}
