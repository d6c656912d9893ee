/*
 * Parsed change-password reply; changed tells whether the change took effect.
 */
package com.welrolin.jncworld.data.response

data class ChangePasswordResult(val changed: Boolean)
