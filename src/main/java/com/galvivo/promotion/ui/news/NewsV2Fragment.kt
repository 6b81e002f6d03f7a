/*
 * Base fragment that sends system back presses to an overridable onBackPressed through an
 * OnBackPressedCallback. The callback is built and registered in onCreate, registered again on
 * later attaches, and removed on detach. It starts disabled, so it has no effect until a subclass
 * enables it.
 */
package com.galvivo.promotion.ui.news

import android.content.Context
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.galvivo.core.Logger

abstract class NewsV2Fragment : Fragment() {
    lateinit var backPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is uninitialised on the first attach because onCreate comes after onAttach.
        // On a later re-attach, the existing callback is registered again.
        if (::backPressedCallback.isInitialized) {
            requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        }
    }

    override fun onDetach() {
        if (::backPressedCallback.isInitialized) backPressedCallback.remove()
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 설정 변경 시 Fragment 재생성을 막는다.
        retainInstance = true

        // Passing false creates the callback disabled, so back presses pass through until
        // isEnabled is set to true.
        backPressedCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        }
        try {
            requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        } catch (e: Exception) {
            // A failed registration is only logged, and the callback then stays unregistered until
            // the next attach.
            Logger.w("NewsV2Fragment requireActivity is null \ne: ${e.message}")
        }
    }

    /**
     * Empty by default, so a subclass overrides it to act on back presses.
     */
    open fun onBackPressed() {
        // do nothing with OnBackPressedCallback
    }
}
