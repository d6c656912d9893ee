package com.welrolin.jncworld.data.model

/**
 * The logged-in account's profile; id is the profile (client) id that follower lists use.
 */
data class User(
    val id: Int,
    val publicName: String?,
    val email: String?,
    val image: Image?,
    val termsAndConditionsVersionAccepted: Int?,
    val privacyPolicyVersionAccepted: Int?
)
