/*
 * Holds one follower's profile fields; only isMe is mutable, and it defaults to false.
 */
package com.welrolin.jncworld.data.model

data class Follower (
    val id: Int,
    val image: Image?,
    val publicName: String,
    val companyName: String,
    val rating: Rating,
    val profileUrl: String,
    val isFollowed: Boolean,
    var isMe: Boolean = false
)
