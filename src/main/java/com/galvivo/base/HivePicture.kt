package com.galvivo.base

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import java.io.ByteArrayOutputStream
import kotlin.math.max

/**
 * Lets the user take or pick a picture for the SDK's web pages. Each call opens its own
 * HiveUiActivity, which starts the camera or picker and reports exactly once.
 */
object HivePicture {
    private const val REQUEST_CODE = 0x5e1

    interface HivePictureResultListener {
        /**
         * base64encodeString is the picture in outputFileType, its longer side at most
         * maxLongSize; null on failure or cancel.
         */
        fun onHivePictureResult(result: ResultAPI, base64encodeString: String?)
    }

    /**
     * Takes a picture with the camera app (the preview image it returns).
     */
    fun getPictureFromCamera(maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) {
        pick(Intent(MediaStore.ACTION_IMAGE_CAPTURE), { data ->
            @Suppress("DEPRECATION")
            data?.extras?.get("data") as? Bitmap
        }, maxLongSize, outputFileType, quality, listener)
    }

    /**
     * Picks a picture from the gallery (the system photo picker where there is one).
     */
    fun getPictureFromPhotoPicker(maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent(MediaStore.ACTION_PICK_IMAGES)
        } else {
            Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        }
        pick(intent, { data -> data?.data?.let { decode(it, maxLongSize) } }, maxLongSize, outputFileType, quality, listener)
    }

    /**
     * Lets the user choose image files; callback gets their uris, or null when nothing was chosen
     * (as a WebView file chooser expects).
     */
    fun getPictureFromChooser(callback: (Array<Uri>?) -> Unit) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        launch(Intent.createChooser(intent, null)) { resultCode, data ->
            val uris = if (resultCode == Activity.RESULT_OK && data != null) {
                data.clipData?.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } }
                    ?: data.data?.let { arrayOf(it) }
            } else null
            callback(uris)
        }
    }

    private fun pick(
        intent: Intent,
        toBitmap: (Intent?) -> Bitmap?,
        maxLongSize: Int,
        outputFileType: String,
        quality: Int,
        listener: HivePictureResultListener,
    ) {
        launch(intent) { resultCode, data ->
            if (resultCode != Activity.RESULT_OK) {
                listener.onHivePictureResult(ResultAPI(-6, ResultAPI.Code.CommonUnknown, "canceled"), null)
                return@launch
            }
            // Decoding and encoding may take a while, so they run off the main thread.
            Thread {
                val encoded = runCatching { toBitmap(data)?.let { encode(scale(it, maxLongSize), outputFileType, quality) } }
                    .onFailure { Logger.w("[HivePicture] $it") }
                    .getOrNull()
                Android.runOnMainThread {
                    if (encoded != null) listener.onHivePictureResult(ResultAPI(), encoded)
                    else listener.onHivePictureResult(ResultAPI(-99, ResultAPI.Code.CommonUnknown, "no picture"), null)
                }
            }.start()
        }
    }

    /**
     * Starts intent from a HiveUiActivity and hands its result to onResult once: on a result, on a
     * failed start (as cancelled), or when the activity goes away without one.
     */
    private fun launch(intent: Intent, onResult: (resultCode: Int, data: Intent?) -> Unit) {
        val context = if (HiveActivity.isActivityInitialized) HiveActivity.getRecentActivity() else HiveCoreInitializer.initContext
        HiveUiActivity.launch(context, object : OnActivityLifecycle() {
            private var reported = false

            private fun report(resultCode: Int, data: Intent?) {
                if (reported) return
                reported = true
                onResult(resultCode, data)
            }

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                if (savedInstanceState != null) return
                activity.startActivityForResultCatching(intent, REQUEST_CODE) {
                    report(Activity.RESULT_CANCELED, null)
                    activity.finish()
                }
            }

            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                if (requestCode != REQUEST_CODE) return super.onActivityResult(activity, requestCode, resultCode, data)
                report(resultCode, data)
                activity.finish()
            }

            override fun onDestroy(activity: Activity) {
                if (!isCalledFinish && !isRecreated) report(Activity.RESULT_CANCELED, null)
            }
        })
    }

    private fun decode(uri: Uri, maxLongSize: Int): Bitmap? {
        val resolver = HiveCoreInitializer.initContext.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // Decodes at the largest power-of-two reduction that keeps the longer side above maxLongSize.
        var sampleSize = 1
        val longSide = max(bounds.outWidth, bounds.outHeight)
        while (maxLongSize > 0 && longSide / (sampleSize * 2) >= maxLongSize) sampleSize *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    private fun scale(bitmap: Bitmap, maxLongSize: Int): Bitmap {
        val longSide = max(bitmap.width, bitmap.height)
        if (maxLongSize <= 0 || longSide <= maxLongSize) return bitmap
        val ratio = maxLongSize.toFloat() / longSide
        return Bitmap.createScaledBitmap(
            bitmap, max(1, (bitmap.width * ratio).toInt()), max(1, (bitmap.height * ratio).toInt()), true
        )
    }

    @Suppress("DEPRECATION")
    private fun encode(bitmap: Bitmap, outputFileType: String, quality: Int): String {
        val format = when (outputFileType.uppercase()) {
            "PNG" -> Bitmap.CompressFormat.PNG
            "WEBP" -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
        val out = ByteArrayOutputStream()
        bitmap.compress(format, quality.coerceIn(0, 100), out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
