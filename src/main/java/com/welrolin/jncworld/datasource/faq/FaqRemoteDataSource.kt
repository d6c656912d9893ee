/*
 * Loads the FAQ groups in the user's chosen language and returns them as an ArrayList of FaqGroup.
 * The request carries a bearer token and a fixed user type, and it runs through Executor. Gson
 * then parses the raw body using a type built at runtime.
 */
package com.welrolin.jncworld.datasource.faq

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrolin.jncworld.api.ApiService
import com.welrolin.jncworld.api.Executor
import com.welrolin.jncworld.data.enum_.ELanguage
import com.welrolin.jncworld.data.enum_.EUserType
import com.welrolin.jncworld.data.error.ErrorHandler
import com.welrolin.jncworld.data.model.FaqGroup
import com.welrolin.jncworld.datasource.interfaces.IAuthenticationTokenLocalDataSource
import com.welrolin.jncworld.datasource.interfaces.IFaqRemoteDataSource
import com.welrolin.jncworld.preferences.Preferences
import okhttp3.ResponseBody
import retrofit2.Response
import java.lang.reflect.Type
import java.util.ArrayList

class FaqRemoteDataSource(private val apiService: ApiService,
                          private val gson: Gson,
                          private val executor: Executor,
                          private val errorHandler: ErrorHandler,
                          private val authTokenLocalDataSource: IAuthenticationTokenLocalDataSource,
                          private val preferences: Preferences): IFaqRemoteDataSource {

    override suspend fun getAllFaqGroup(): ArrayList<FaqGroup> {
        val language = preferences.preference.getString("selected_language", ELanguage.en.name) ?: ELanguage.en.name
        // The user type is always the value of EUserType.priv. It is not read from preferences or
        // the token.
        val result: Response<ResponseBody> = executor.execute(apiService.getAllFaqGroup(authTokenLocalDataSource.getBearerToken(), EUserType.priv.value, language))

        // The generic type is built at runtime because type arguments are erased. With
        // ArrayList::class.java alone, Gson would have no element type and would fill the list
        // with maps instead of FaqGroup objects.
        val type: Type = TypeToken.getParameterized(
            ArrayList::class.java,
            FaqGroup::class.java).type
        // The non-null assertion throws NullPointerException when the response has no body.
        return gson.fromJson(result.body()!!.string(), type)
    }
}
