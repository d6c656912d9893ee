/*
 * Declares each endpoint as an unexecuted Retrofit Call of raw ResponseBody, so callers decide
 * when to run it and how to parse the body. Authorization parameters take the full header value.
 * Because they are nullable, a null value leaves the header out of the request, as Retrofit skips
 * null header parameters. Form endpoints send url-encoded fields, while the image upload sends its
 * RequestBody unchanged. Relative paths resolve against the base URL of the Retrofit instance.
 */
package com.welrolin.jncworld.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The JNC World REST API. Requests for the logged-in account carry its bearer token.
 */
interface ApiService {

    /**
     * userType and lang go in the query string as given; the token may be null.
     */
    @GET("faq")
    fun getAllFaqGroup(@Header("Authorization") token: String?, @Query("userType") userType: String, @Query("lang") lang: String): Call<ResponseBody>

    @GET("content/terms")
    fun termsAndCondition(@Query("lang") lang: String): Call<ResponseBody>

    /**
     * Unlike terms and contact, the privacy page request carries the Authorization header when a
     * token is given.
     */
    @GET("content/privacy")
    fun privacyPolicy(@Header("Authorization") token: String?, @Query("lang") lang: String): Call<ResponseBody>

    @GET("content/contact")
    fun contact(@Query("lang") lang: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("auth/login")
    fun login(@Field("email") email: String, @Field("password") password: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("auth/google")
    fun google(@Field("token") token: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("auth/facebook")
    fun facebook(@Field("token") token: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("auth/forgot-password")
    fun forgotPassword(@Field("email") email: String): Call<ResponseBody>

    /**
     * oldPassword must be the current password; the header names the account whose password
     * changes.
     */
    @FormUrlEncoded
    @POST("auth/change-password")
    fun changePassword(@Header("Authorization") token: String?, @Field("oldPassword") oldPassword: String, @Field("password") password: String): Call<ResponseBody>

    /**
     * Sends no token, while registration below sends the Authorization header with the same three
     * fields.
     */
    @FormUrlEncoded
    @POST("auth/request-registration")
    fun requestRegistration(@Field("email") email: String, @Field("password") password: String, @Field("type") type: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("auth/registration")
    fun registration(@Header("Authorization") token: String?, @Field("email") email: String, @Field("password") password: String, @Field("type") type: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("auth/email-validation")
    fun emailValidate(@Field("token") token: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("auth/resend-email-validation")
    fun resendEmailValidation(@Field("email") email: String): Call<ResponseBody>

    /**
     * The postcode is sent as a number in the query; the reply is parsed elsewhere as a list of
     * place names.
     */
    @GET("places")
    fun location(@Query("postcode") postcode: Int): Call<ResponseBody>

    @GET("user")
    fun getUser(@Header("Authorization") token: String?): Call<ResponseBody>

    /**
     * PUT with every profile field as a form field; Booleans and postCode are sent as their text,
     * e.g. true or 1700.
     */
    @FormUrlEncoded
    @PUT("user")
    fun editUser(@Header("Authorization") token: String?, @Field("companyName") companyName: String, @Field("publicName") publicName: String,
                 @Field("isBusiness") isBusiness: Boolean, @Field("firstName") firstName: String, @Field("lastName") lastName: String,
                 @Field("birthDay") birthDay: String, @Field("email") email: String, @Field("phoneNumber") phoneNumber: String,
                 @Field("location") location: String, @Field("postCode") postCode: Int, @Field("address") address: String,
                 @Field("vat") vat: Boolean, @Field("notifications") notifications: Boolean,
                 @Field("defaultReturnOption") defaultReturnOption: String, @Field("lang") lang: String): Call<ResponseBody>

    /**
     * Takes the id of an image already on the server, such as the Image parsed from an uploadImage
     * reply.
     */
    @FormUrlEncoded
    @PUT("user/image")
    fun updateProfileImage(@Header("Authorization") token: String?, @Field("imageId") imageId: Int): Call<ResponseBody>

    /**
     * Not form-encoded: the RequestBody is the whole request body, with its own content type.
     */
    @POST("images")
    fun uploadImage(@Header("Authorization") token: String?, @Body image: RequestBody): Call<ResponseBody>

    /**
     * The client id goes in the path; page and size go in the query for paging.
     */
    @GET("clients/{id}/followers")
    fun followers(@Header("Authorization") token: String?, @Path("id") clientId: Int, @Query("page") page: Int, @Query("size") size: Int): Call<ResponseBody>

    @GET("clients/{id}/following")
    fun following(@Header("Authorization") token: String?, @Path("id") clientId: Int, @Query("page") page: Int, @Query("size") size: Int): Call<ResponseBody>

    /**
     * follow and unfollow share one path and differ only by HTTP method, POST versus DELETE.
     */
    @POST("clients/{id}/follow")
    fun follow(@Header("Authorization") token: String?, @Path("id") clientId: Int): Call<ResponseBody>

    @DELETE("clients/{id}/follow")
    fun unfollow(@Header("Authorization") token: String?, @Path("id") clientId: Int): Call<ResponseBody>
}
