/*
 * A reply that carries only a message text from the server.
 */
package com.welrolin.jncworld.data.response

data class DefaultResult(val message: String)
