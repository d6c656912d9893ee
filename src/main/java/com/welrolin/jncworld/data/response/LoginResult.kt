package com.welrolin.jncworld.data.response

/**
 * userId is set once the account exists, clientId once it has a profile.
 */
data class LoginResult(
    val authToken: String,
    val refreshToken: String?,
    val authTokenExpiry: Long,
    val userId: Int?,
    val clientId: Int?
)

fun LoginResult.hasUser() = userId != null

fun LoginResult.hasClient() = clientId != null
