package com.galvivo.auth

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Keeps a maintenance dialog's model and its countdown across the dialog being rebuilt (the
 * activity's configuration changes); the countdown goes down once a second and ends at -1.
 */
class MaintenanceViewModel(val maintenanceModel: MaintenanceDialog.MaintenanceModel) : ViewModel() {
    private val handler = Handler(Looper.getMainLooper())
    private val time = MutableLiveData(maintenanceModel.remainingTime)
    private var counting = false

    val remainingTime: LiveData<Int>
        get() = time

    private val tick = object : Runnable {
        override fun run() {
            val next = (time.value ?: 0) - 1
            time.value = next
            if (next >= 0) handler.postDelayed(this, 1000L) else counting = false
        }
    }

    /** Starts the countdown; a running one goes on. */
    fun updateRemainingTime() {
        if (counting) return
        counting = true
        handler.postDelayed(tick, 1000L)
    }

    override fun onCleared() {
        handler.removeCallbacks(tick)
    }

    class Factory(private val maintenanceModel: MaintenanceDialog.MaintenanceModel) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MaintenanceViewModel(maintenanceModel) as T
    }
}
