/*
 * Round-trips one User through Gson under the user key, and deleteUser removes that key.
 */
package com.welrolin.jncworld.datasource.user

import androidx.core.content.edit
import com.google.gson.Gson
import com.welrolin.jncworld.data.model.User
import com.welrolin.jncworld.datasource.interfaces.IUserLocalDataSource
import com.welrolin.jncworld.preferences.Preferences

/**
 * Keeps the logged-in user in the app's preferences as JSON.
 */
class UserLocalDataSource(private val preferences: Preferences, private val gson: Gson) : IUserLocalDataSource {

    /**
     * A missing string gives null without parsing; otherwise the same Gson turns the JSON back
     * into a User.
     */
    override fun getUser(): User? =
        preferences.preference.getString("user", null)?.let { gson.fromJson(it, User::class.java) }

    override fun saveUser(user: User) = preferences.preference.edit { putString("user", gson.toJson(user)) }

    override fun deleteUser() = preferences.preference.edit { remove("user") }
}
