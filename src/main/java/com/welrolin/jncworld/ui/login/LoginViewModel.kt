/*
 * Runs a login screen's sign-in flows: email and password, Facebook, Google, plus email-validation
 * checks, all reported through one state flow. Each action starts a coroutine that emits Progress,
 * calls AuthRepository inside runCatching, then emits LoginSuccess, NeedRegistration,
 * EmailValidationSuccess or Error. One-off outcomes are followed after a short delay by
 * Initializing, so the screen sees the event once and then returns to idle. The Facebook callback
 * is registered in init against callbackManager. gso holds the options for building a Google
 * sign-in client, whose result comes back through handleGoogleSignInResult.
 */
package com.welrolin.jncworld.ui.login

import android.util.Log
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.welrolin.jncworld.R
import com.welrolin.jncworld.app.JNCWorldApp
import com.welrolin.jncworld.repository.AuthRepository
import com.welrolin.jncworld.ui.base.BaseViewModel
import com.welrolin.jncworld.utils.isValidEmail
import com.welrolin.jncworld.utils.isValidPassword
import com.welrolin.jncworld.utils.launchIO
import com.welrolin.jncworld.utils.launchUI
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class LoginViewModel(private val authRepository: AuthRepository) : BaseViewModel() {

    /**
     * Initializing is both the starting value and the idle state every error or registration
     * outcome returns to. Progress marks a repository call in flight.
     */
    sealed class LoginUiState {
        object Initializing : LoginUiState()
        object Progress : LoginUiState()
        data class EmailError(val error: String) : LoginUiState()
        data class PasswordError(val error: String) : LoginUiState()
        data class Error(val thr: Throwable) : LoginUiState()
        data class NeedRegistration(val isSocialLogin: Boolean = false) : LoginUiState()
        object LoginSuccess : LoginUiState()
        object EmailValidationSuccess : LoginUiState()
    }

    /**
     * A StateFlow drops an emit equal to its current value and lets slow collectors skip
     * intermediate values. The short delays between an event and the following Initializing give
     * collectors a chance to see the event.
     */
    private val _uiState: MutableStateFlow<LoginUiState> = MutableStateFlow(LoginUiState.Initializing)
    /**
     * Exposed as a SharedFlow, but it is still backed by the StateFlow. A new collector therefore
     * receives the current state at once.
     */
    val uiState: SharedFlow<LoginUiState> = _uiState.asSharedFlow()

    /**
     * The Facebook SDK only calls the callback registered in init once the screen passes its login
     * activity results to this manager.
     */
    var callbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Requesting an ID token with the server client id is what makes account.idToken non-null in
     * handleGoogleSignInResult. Without it the Google flow emits nothing.
     */
    var gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestIdToken(JNCWorldApp.app.getString(R.string.google_server_client_id)).build()

    init {
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    // With no access token the callback does nothing, so the screen keeps its
                    // current state.
                    if (result.accessToken != null) {
                        val accessToken = result.accessToken.token
                        launchIO {
                            _uiState.emit(LoginUiState.Progress)
                            // The repository answers with a Boolean: false means no account exists
                            // yet. That leads to NeedRegistration(true), flagged as a social
                            // login, instead of a failure.
                            runCatching { authRepository.facebook(accessToken) }.let { resultCatching ->
                                resultCatching.onSuccess {
                                    if (!it) {
                                        delay(100)
                                        _uiState.emit(LoginUiState.NeedRegistration(true))
                                        delay(100)
                                        _uiState.emit(LoginUiState.Initializing)
                                    } else {
                                        _uiState.emit(LoginUiState.LoginSuccess)
                                    }
                                }.onFailure {
                                    _uiState.emit(LoginUiState.Error(it))
                                    delay(20)
                                    _uiState.emit(LoginUiState.Initializing)
                                }
                            }
                        }
                    }
                }

                // Cancelling emits no state, so any Progress shown earlier is left as it is.
                override fun onCancel() {
                    Log.d("Facebook LoginManager", "cancel")
                }

                override fun onError(error: FacebookException) {
                    launchIO {
                        _uiState.emit(LoginUiState.Error(error))
                        delay(20)
                        _uiState.emit(LoginUiState.Initializing)
                    }
                }
            })
    }

    /**
     * Checks run in a fixed order: empty email, email format, empty password, password format.
     * Only the first failure is reported, and the repository is called only when all four pass.
     * For example, an empty email with an empty password yields just the empty-email EmailError.
     */
    fun login(email: String, password: String) {
        // The reset to Initializing is launched before any error. This makes a repeated identical
        // error a new value for the StateFlow, which would otherwise ignore it.
        launchUI {
            _uiState.emit(LoginUiState.Initializing)
            delay(20)
        }
        if (email.isEmpty()) {
            launchUI {
                _uiState.emit(LoginUiState.EmailError(JNCWorldApp.app.getString(R.string.error_login_email_empty)))

            }
            return
        } else if (!isValidEmail(email)) {
            launchUI {
                _uiState.emit(LoginUiState.EmailError(JNCWorldApp.app.getString(R.string.error_login_email_wrong)))

            }
            return
        } else if (password.isEmpty()) {
            launchUI {
                _uiState.emit(LoginUiState.PasswordError(JNCWorldApp.app.getString(R.string.error_login_password_wrong)))
            }
            return
        } else if (!isValidPassword(password)) {
            launchUI {
                _uiState.emit(LoginUiState.PasswordError(JNCWorldApp.app.getString(R.string.error_login_password_wrong_format)))

            }
            return
        } else {
            launchIO {
                _uiState.emit(LoginUiState.Progress)
                delay(20)
                // Unlike the social flows, a missing account gives NeedRegistration() with
                // isSocialLogin false. The delay here is 20 ms rather than 100.
                runCatching { authRepository.login(email, password) }.let { resultCatching ->
                    resultCatching.onSuccess {
                        if (!it) {
                            _uiState.emit(LoginUiState.NeedRegistration())
                            delay(20)
                            _uiState.emit(LoginUiState.Initializing)
                        } else {
                            _uiState.emit(LoginUiState.LoginSuccess)
                        }
                    }.onFailure {
                        _uiState.emit(LoginUiState.Error(it))
                        delay(20)
                        _uiState.emit(LoginUiState.Initializing)
                    }
                }
            }
        }
    }

    /**
     * getResult throws ApiException when Google sign-in failed; that is caught below and shown as
     * Error.
     */
    fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            val idToken: String? = account.idToken
            // A null ID token skips the backend call entirely and emits nothing.
            idToken?.apply {
                launchIO {
                    _uiState.emit(LoginUiState.Progress)
                    runCatching { authRepository.google(idToken) }.let { resultCatching ->
                        resultCatching.onSuccess {
                            if (!it) {
                                delay(100)
                                _uiState.emit(LoginUiState.NeedRegistration(true))
                                delay(100)
                                _uiState.emit(LoginUiState.Initializing)
                            } else {
                                _uiState.emit(LoginUiState.LoginSuccess)
                            }
                        }.onFailure {
                            _uiState.emit(LoginUiState.Error(it))
                            delay(20)
                            _uiState.emit(LoginUiState.Initializing)
                        }
                    }
                }
            }
        } catch (e: ApiException) {
            launchIO {
                _uiState.emit(LoginUiState.Error(e))
                delay(20)
                _uiState.emit(LoginUiState.Initializing)
            }
        }
    }

    /**
     * The repository's return value is ignored. Any call that does not throw counts as success,
     * and EmailValidationSuccess is held for 200 ms before returning to Initializing.
     */
    fun emailValidate() {
        launchIO {
            _uiState.emit(LoginUiState.Progress)
            runCatching { authRepository.emailValidate() }.let { resultCatching ->
                resultCatching.onSuccess {
                    _uiState.emit(LoginUiState.EmailValidationSuccess)
                    delay(200)
                    _uiState.emit(LoginUiState.Initializing)
                }.onFailure {
                    _uiState.emit(LoginUiState.Error(it))
                    delay(20)
                    _uiState.emit(LoginUiState.Initializing)
                }
            }
        }
    }

    /**
     * Success emits no distinct state and goes straight back to Initializing. Only failures reach
     * the screen as an event.
     */
    fun resendEmailValidation(email: String) {
        launchIO {
            _uiState.emit(LoginUiState.Progress)
            runCatching { authRepository.resendEmailValidation(email) }.let { resultCatching ->
                resultCatching.onSuccess {
                    _uiState.emit(LoginUiState.Initializing)
                }.onFailure {
                    _uiState.emit(LoginUiState.Error(it))
                    delay(20)
                    _uiState.emit(LoginUiState.Initializing)
                }
            }
        }
    }
}
