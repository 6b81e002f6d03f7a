/*
 * Reports device location to the callbacks given to setOnSuccess and setOnFail, through one shared
 * instance that holds a fused location client. requestLastLocation returns the cached fix,
 * requestLocation asks for a fresh one, and startUpdate streams fixes on the main looper until
 * stopUpdate. Every result goes out as "success" or "fail" with a JSON string from HbrwInfoToLua.
 * onPause removes updates but keeps the requested flag, so onResume can restart them. The first
 * getInstance needs HbrwSDK to hold a main activity.
 */
package com.veldevik.os

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper

import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.veldevik.HbrwSDK
import com.veldevik.SdkBinderCallback
import com.veldevik.util.HbrwInfoToLua

class HbrwLocation {
    /**
     * Private, so instances come only from getInstance.
     */
    private constructor()

    companion object {
        @Volatile
        private var instance: HbrwLocation? = null

        fun getInstance(): HbrwLocation {
            return instance ?: synchronized(this) {
                instance ?: HbrwLocation().also { instance = it }
            }
        }
    }

    private val mTag = HbrwLocation::class.java.name

    /**
     * Built once, when the single instance is created; a later main activity does not rebuild it.
     */
    private var mFusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(HbrwSDK.getInstance().getMainActivity()!!)

    private var mOnSuccess: SdkBinderCallback? = null
    private var mOnFail: SdkBinderCallback? = null

    /**
     * Set by startUpdate and cleared only by stopUpdate, so it records what the caller asked for,
     * not whether updates are running right now.
     */
    private var mIsRequestingUpdates: Boolean = false

    private var mPriorityAccuracy = Priority.PRIORITY_HIGH_ACCURACY
    private var mIntervalMillSec : Long = 1000

    private var mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // Each location in a batch is reported on its own, so one delivery can call mOnSuccess
            // several times.
            for (location in locationResult.locations){
                if(location!= null) {
                    mOnSuccess?.onFinish("success",
                        HbrwInfoToLua.makeJsonObject(location).toString())
                } else {
                    mOnFail?.onFinish("fail",
                        HbrwInfoToLua.makeJsonObject(0, "location is null").toString())
                }
            }
        }
    }

    private fun checkPermission(): Boolean {
        val mActivity = HbrwSDK.getInstance().getMainActivity()!!
        // Either fine or coarse permission counts as granted.
        return ( PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                    || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    private fun createLocationRequest(): LocationRequest {
        // Reads priority and interval at call time, so setAccuracy and setUpdateInterval only
        // affect updates started after the change.
        return LocationRequest.Builder(mPriorityAccuracy, mIntervalMillSec).build()
    }


    private fun isAvailable(): Boolean
    {
        val mActivity = HbrwSDK.getInstance().getMainActivity()!!
        return mActivity.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)
    }

    private fun reportFailure(e: Exception) {
        mOnFail?.onFinish("fail",
            HbrwInfoToLua.makeJsonObject(0, e.localizedMessage ?: "error is occurred." ).toString())
    }

    private fun stopUpdateInternal() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
    }

    fun getPermissionStatus(): String {
        // A device without the location feature gives "restricted" whatever its permissions; one
        // with the feature gives "authorized" or "denied".
        return if (isAvailable() && checkPermission() ) "authorized"
        else if (!isAvailable()) "restricted"
        else "denied"
    }

    fun isFinePrecision(): Boolean {
        val mActivity = HbrwSDK.getInstance().getMainActivity()!!
        return ( PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION))
    }

    fun allowsBackgroundLocationUpdates() {
    }

    fun onPause() {
        stopUpdateInternal()
    }

    fun onResume() {
        if ( mIsRequestingUpdates ) {
            startUpdate()
        }
    }

    fun requestAlwaysPermission() {
    }

    fun requestLastLocation() {
        // With the feature or permission missing, the call returns without invoking either
        // callback.
        if ( !isAvailable() ) return;
        if ( !checkPermission() ) return;

        // lastLocation can succeed with null when no fix is cached; that case goes to mOnFail with
        // code 0.
        mFusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if ( location != null ) {
                mOnSuccess?.onFinish("success",
                    HbrwInfoToLua.makeJsonObject(location).toString())
            } else {
                mOnFail?.onFinish("fail",
                    HbrwInfoToLua.makeJsonObject(0, "location is null").toString())
            }
        }.addOnFailureListener(::reportFailure)
    }

    fun requestLocation() {
        if ( !isAvailable() ) return;
        if ( !checkPermission() ) return;

        // With no cancellation token, the request can't be cancelled once issued; it uses the
        // current accuracy setting.
        mFusedLocationClient.getCurrentLocation(mPriorityAccuracy, null  )
            .addOnSuccessListener { location ->
                if ( location != null ) {
                    mOnSuccess?.onFinish("success",
                        HbrwInfoToLua.makeJsonObject(location).toString())
                } else {
                    mOnFail?.onFinish("fail",
                        HbrwInfoToLua.makeJsonObject(0, "location is null").toString())
                }
            }
            .addOnFailureListener(::reportFailure)
    }

    fun requestWhenInUsePermission() {
    }

    fun setAccuracy(isHigh: Boolean) {
        // false selects low power, which also applies to the next requestLocation.
        mPriorityAccuracy = if ( isHigh ) Priority.PRIORITY_HIGH_ACCURACY else Priority.PRIORITY_LOW_POWER;
    }

    fun setOnFail(callback: SdkBinderCallback) {
        mOnFail = callback;
    }

    fun setOnSuccess(callback: SdkBinderCallback) {
        mOnSuccess = callback;
    }

    fun setUpdateInterval(millSec: Int) {
        // Widened to Long and read only when the next request is built.
        mIntervalMillSec = millSec.toLong();
    }

    fun showsBackgroundLocationIndicator() {
    }

    fun startUpdate() {
        if ( !isAvailable() ) return;
        if ( !checkPermission() ) return;

        // The flag is set before the request, so onResume retries updates even if this request
        // fails and goes to reportFailure.
        mIsRequestingUpdates = true;
        mFusedLocationClient.requestLocationUpdates(createLocationRequest(), mLocationCallback,
            Looper.getMainLooper())
            .addOnFailureListener(::reportFailure)
    }

    fun stopUpdate() {
        mIsRequestingUpdates = false
        stopUpdateInternal()
    }
}
