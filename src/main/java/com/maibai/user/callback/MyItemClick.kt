package com.maibai.user.callback

import android.view.View

/**
 * Clicks reported by the list adapters: a row (its layout position) or a banner page (its index).
 */
interface MyItemClick {
    fun onItemClick(view: View, position: Int)

    fun onClickBanner(view: View, position: Int)
}
