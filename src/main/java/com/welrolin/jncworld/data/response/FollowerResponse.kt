/*
 * One page of followers plus the totals across all pages.
 */
package com.welrolin.jncworld.data.response

import com.welrolin.jncworld.data.model.Follower

data class FollowerResponse(val content: ArrayList<Follower>, val totalElements: Int, val totalPages: Int)
