/*
 * An average rating together with how many ratings it covers.
 */
package com.welrolin.jncworld.data.model

data class Rating(val average: Float, val count: Int)
