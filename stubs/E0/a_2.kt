// Stand-in for the scrambled name of app-update 2.1.0's InstallStateUpdatedListener: it is one, and hands
// each InstallState on to its single method wrapped as a_2.State.
package E0

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener

fun interface a_2 : InstallStateUpdatedListener {
    fun a(state: State)

    override fun onStateUpdate(state: InstallState) = a(State(state))

    class State(private val state: InstallState) {
        /** installStatus */
        fun c(): Int = state.installStatus()

        override fun toString(): String = state.toString()
    }
}
