/*
 * Fetches every FAQ group with its questions in one call.
 */
package com.welrolin.jncworld.datasource.interfaces

import com.welrolin.jncworld.data.model.FaqGroup

interface IFaqRemoteDataSource {
    suspend fun getAllFaqGroup(): ArrayList<FaqGroup>
}
