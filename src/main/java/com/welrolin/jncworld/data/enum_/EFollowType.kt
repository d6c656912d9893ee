/*
 * Selects between a client's followers list and its following list.
 */
package com.welrolin.jncworld.data.enum_

enum class EFollowType { followers, following }
