package com.welrolin.jncworld.utils

import android.content.res.Configuration
import android.text.TextUtils
import android.util.Patterns
import com.welrolin.jncworld.app.JNCWorldApp
import com.welrolin.jncworld.data.enum_.ELanguage
import java.util.Locale
import java.util.regex.Pattern

fun isValidEmail(target: CharSequence?) = !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()

fun isValidPassword(target: CharSequence?): Boolean {
    return if (TextUtils.isEmpty(target)) {
        false
    } else {
        // Needs at least 8 characters with one digit, one lowercase and one uppercase ASCII
        // letter, and only the listed symbols, so spaces fail.
        val pattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[0-9a-zA-Z!@#$%^&*()\\-_=+{}|?>.<,:;~`’]{8,}$")
        pattern.matcher(target).matches()
    }
}

/**
 * Any leading plus signs followed by 41 and then digits only, with exactly 12 characters in all:
 * "+41" plus nine digits.
 */
fun isValidPhoneNumber(target: CharSequence?) =
    !TextUtils.isEmpty(target) && Pattern.compile("^[+]*[4][1][0-9]+$").matcher(target).find() && target?.length == 12

/**
 * to get locale resource for the given language and with given id
 * @param resourceId int resourceId
 * @param language en || other
 */
fun getLocaleStringResource(resourceId: Int, language: String): String {
    val config = Configuration(JNCWorldApp.app.resources.configuration)
    // Any language other than English gets German.
    config.setLocale(if (language == ELanguage.en.name) Locale.ENGLISH else Locale.GERMAN)
    return JNCWorldApp.app.createConfigurationContext(config).getText(resourceId).toString()
}

fun floor(self: Float, nearest: Float): Float {
    // Truncates toward zero: (7.3, 0.5) gives 7.0 and (-7.3, 0.5) gives -7.0.
    return (self / nearest).toInt() * nearest
}
