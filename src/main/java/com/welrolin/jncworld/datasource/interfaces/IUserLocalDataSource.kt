/*
 * Stores, reads and removes one locally kept User; reading may give null.
 */
package com.welrolin.jncworld.datasource.interfaces

import com.welrolin.jncworld.data.model.User

interface IUserLocalDataSource {
    fun getUser(): User?
    fun saveUser(user: User)
    fun deleteUser()
}
