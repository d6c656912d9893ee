/*
 * Opens the app's one private SharedPreferences file, which the token and user stores share.
 */
package com.welrolin.jncworld.preferences

import android.content.Context
import android.content.SharedPreferences

class Preferences(context: Context) {
    val preference: SharedPreferences = context.getSharedPreferences("jncworld", Context.MODE_PRIVATE)
}
