package com.welrolin.jncworld.utils

import androidx.annotation.IntDef

/**
 * 0 camera, 1 one gallery image, 2 several gallery images.
 */
@IntDef(0, 1, 2)
@Retention(AnnotationRetention.SOURCE)
annotation class MediaSourceType
