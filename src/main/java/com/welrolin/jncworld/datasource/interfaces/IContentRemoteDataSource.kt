/*
 * Fetches the three content pages, terms, privacy policy and contact, as HTMLContent.
 */
package com.welrolin.jncworld.datasource.interfaces

import com.welrolin.jncworld.data.model.HTMLContent

interface IContentRemoteDataSource {
    suspend fun termsAndCondition(): HTMLContent
    suspend fun privacyPolicy(): HTMLContent
    suspend fun contact(): HTMLContent
}
