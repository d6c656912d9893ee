/*
 * A versioned content page in one language; either body may be null.
 */
package com.welrolin.jncworld.data.model

data class HTMLContent(
    val id: Int,
    val title: String,
    val version: Int,
    val position: Int,
    val content: String?,
    val contentHtml: String?,
    val language: String
)
