/*
 * An image known to the app only by its server id.
 */
package com.welrolin.jncworld.data.model

data class Image(val id: Int)
