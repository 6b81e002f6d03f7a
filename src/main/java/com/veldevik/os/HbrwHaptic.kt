/*
 * Plays and cancels vibration patterns that arrive as comma-separated text, through one shared
 * instance. play turns the duration list into milliseconds and the power list into amplitudes. It
 * then picks the vibration API by platform level: a timing-only pattern up to API 26, a waveform
 * with amplitudes up to API 30, and a combined vibration through VibratorManager above that. stop
 * cancels through the same service split, and both methods need HbrwSDK to hold a main activity.
 */
package com.veldevik.os

import android.content.Context
import android.os.Build
import android.os.CombinedVibration
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import com.veldevik.HbrwSDK

class HbrwHaptic {

    companion object {
        @Volatile
        private var instance: HbrwHaptic? =null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock keeps two racing threads from each building one.
         */
        fun getInstance(): HbrwHaptic {
            return instance ?: synchronized(this) {
                instance ?: HbrwHaptic().also { instance = it }
            }
        }
    }

    fun play(durations: String, powers: String) {
        // Durations are in seconds, so "0.1, 0.25" becomes [100, 250] ms; a blank or non-numeric
        // entry, an empty string included, throws NumberFormatException.
        val iAtDurations = durations.split(",").map { (it.trim().toFloat() * 1000).toLong() }.toLongArray()
        // Powers run from 0 to 1; for example 0.5 gives 127 because toInt truncates 127.5, and
        // createWaveform rejects amplitudes above 255 or a count that differs from the durations.
        val iAtPowers = powers.split(",").map { (it.trim().toFloat() * 255).toInt()  }.toIntArray()

        // This branch drops the powers, and the legacy pattern alternates off and on starting with
        // a wait, so the first duration is a pause rather than a buzz.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            val vibrator = HbrwSDK.getInstance().getMainActivity()!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(iAtDurations, -1)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            val vibrator = HbrwSDK.getInstance().getMainActivity()!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(VibrationEffect.createWaveform(iAtDurations, iAtPowers, -1))
        } else {
            val vibratorManager = HbrwSDK.getInstance().getMainActivity()!!.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            // createParallel plays the same waveform on every vibrator the manager controls.
            val combinedVibration = CombinedVibration.createParallel(VibrationEffect.createWaveform(iAtDurations, iAtPowers, -1))
            vibratorManager.vibrate(combinedVibration)
        }
    }

    fun stop() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            val vibrator = HbrwSDK.getInstance().getMainActivity()!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.cancel()
        } else {
            val vibratorManager = HbrwSDK.getInstance().getMainActivity()!!.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.cancel()
        }
    }
}
