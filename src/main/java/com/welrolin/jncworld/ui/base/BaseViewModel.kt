/*
 * Common parent so the coroutine helpers can target every app view model.
 */
package com.welrolin.jncworld.ui.base

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel()
