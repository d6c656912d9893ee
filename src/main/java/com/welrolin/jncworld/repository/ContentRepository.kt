/*
 * Forwards each content page request to the remote source it was given, keeping no copy of the
 * results.
 */
package com.welrolin.jncworld.repository

import com.welrolin.jncworld.data.model.HTMLContent
import com.welrolin.jncworld.datasource.interfaces.IContentRemoteDataSource

class ContentRepository(private val contentRemoteDataSource: IContentRemoteDataSource) {

    suspend fun termsAndCondition(): HTMLContent = contentRemoteDataSource.termsAndCondition()

    suspend fun privacyPolicy(): HTMLContent = contentRemoteDataSource.privacyPolicy()

    suspend fun contact(): HTMLContent = contentRemoteDataSource.contact()
}
