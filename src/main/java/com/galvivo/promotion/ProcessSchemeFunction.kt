/*
 * Exposes PromotionImpl.processPromotionScheme as a function object that the dialog uses for
 * scheme events.
 */
package com.galvivo.promotion

import com.galvivo.core.Scheme

object ProcessSchemeFunction: (Scheme) -> Boolean {
    override fun invoke(scheme: Scheme): Boolean {
        return PromotionImpl.processPromotionScheme(scheme)
    }
}
