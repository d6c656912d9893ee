/*
 * Languages the app knows, named by the codes en and de.
 */
package com.welrolin.jncworld.data.enum_

enum class ELanguage { en, de }
