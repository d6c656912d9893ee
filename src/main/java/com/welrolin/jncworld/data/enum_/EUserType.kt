package com.welrolin.jncworld.data.enum_

/**
 * value is what the API takes for the user type.
 */
enum class EUserType(val value: String) {
    priv("PRIVATE"),
    business("BUSINESS")
}
