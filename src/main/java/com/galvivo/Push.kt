/*
 * Exposes the push API as thin static entry points: each method logs its arguments through
 * LoggerImpl, hands the call to PushImpl unchanged, then logs an empty return entry. No method
 * returns a value; results reach callers only through the listener interfaces declared here, which
 * are handed on to PushImpl. The return log therefore marks only that the delegation call came
 * back, not that the work finished. PushSetting, RemotePush and LocalPush are the DataModel
 * payloads passed in and out, and LocalPush can be filled from another instance or from a JSON
 * object.
 */
package com.galvivo

import com.galvivo.base.DataModel
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushImpl
import java.io.Serializable
import org.json.JSONObject

object Push {
    @JvmStatic
    val TAG = Push::class.java.simpleName

    interface PushSettingListener {
        fun onPushSetting(result: ResultAPI, pushSetting: PushSetting)
    }

    /**
     * Push Settings
     */
    class PushSetting(
            var isRemotePushEnabledWhileRunning: Boolean = false, // Receive remote push notifications while the app is running
            var isLocalPushEnabledWhileRunning: Boolean = false // Show local push notifications while the app is running
    ) : DataModel() {}

    /**
     * Sets the remote push settings.
     *
     */
    @JvmStatic
    fun setRemotePush(remotePush: RemotePush?, listener: RemotePushListener) {
        // remotePush is nullable, so the safe call yields null and %s prints it as the text
        // "null"; the null itself is passed on to PushImpl.
        LoggerImpl.apiCalledLog(TAG, String.format("pushToken = %s, listener = %s", remotePush?.toString(), listener))

        PushImpl.setRemotePush(remotePush, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Get pushToken of remote push notification.
     *
     */
    @JvmStatic
    fun getRemotePush(listener: RemotePushListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        PushImpl.getRemotePush(listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Set Push Settings
     *
     * @param listener register completion listener
     */
    @JvmStatic
    fun setForegroundPush(pushSetting: PushSetting, listener: PushSettingListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("pushSetting = %s, listener = %s", pushSetting.toString(), listener))

        PushImpl.setForegroundPush(pushSetting, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Get foreground push setting.
     *
     */
    @JvmStatic
    fun getForegroundPush(listener: PushSettingListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))

        PushImpl.getForegroundPush(listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Requests push notification permission.
     */
    @JvmStatic
    fun requestPushPermission() {
        LoggerImpl.apiCalledLog(TAG, "")

        PushImpl.requestPushPermission()

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Registers a new local push.
     */
    @JvmStatic
    fun registerLocalPush(localPush: LocalPush, listener: LocalPushListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("localPush = %s, listener = %s", localPush.toString(), listener))

        PushImpl.registerLocalPush(localPush, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Unregister a local push.
     *
     * @param noticeID the id of the local push
     */
    @JvmStatic
    fun unregisterLocalPush(noticeID: Int) {
        LoggerImpl.apiCalledLog(TAG, String.format("localPush = %s", noticeID))

        PushImpl.unregisterLocalPush(noticeID)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Unregister local pushes.
     *
     */
    @JvmStatic
    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {
        // The id list is not logged and may be null; it is forwarded to PushImpl as given.
        LoggerImpl.apiCalledLog(TAG, "")

        PushImpl.unregisterLocalPushes(noticeIDs)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Unregister all local pushes.
     *
     */
    @JvmStatic
    fun unregisterAllLocalPushes() {
        LoggerImpl.apiCalledLog(TAG, "")

        PushImpl.unregisterAllLocalPush()

        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface LocalPushListener {
        fun onRegisterLocalPush(result: ResultAPI, localPush: LocalPush)
    }

    /**
     * Open and Serializable, so subclasses can add fields and instances can be written with Java
     * serialization; every field defaults to 0 or empty text except bucketsize, which starts at 6.
     */
    open class LocalPush: DataModel, Serializable {
        var noticeID = 0
        var title = ""
        var msg = ""
        var after: Long = 0
        var groupId = ""
        var bigmsg = ""
        var ticker = ""
        var type = ""
        var icon = ""
        var sound = ""
        var active = ""
        var broadcastAction = ""
        var buckettype = 0
        var bucketsize = 6
        var bigpicture = ""
        var icon_color = ""

        constructor() : super()

        /**
         * Copies each of the sixteen properties from the other instance; a property added to the
         * class must also be added here and to the JSON overload, or it keeps its old value.
         */
        fun setData(localPush: LocalPush) {
            this.noticeID = localPush.noticeID
            this.title = localPush.title
            this.msg = localPush.msg
            this.after = localPush.after
            this.groupId = localPush.groupId
            this.bigmsg = localPush.bigmsg
            this.ticker = localPush.ticker
            this.type = localPush.type
            this.icon = localPush.icon
            this.sound = localPush.sound
            this.active = localPush.active
            this.broadcastAction = localPush.broadcastAction
            this.buckettype = localPush.buckettype
            this.bucketsize = localPush.bucketsize
            this.bigpicture = localPush.bigpicture
            this.icon_color = localPush.icon_color
        }

        /**
         * Overwrites every property, falling back when a key is missing: optString gives empty
         * text, optInt and optLong give 0, and bucketsize gives 6. For example
         * {"noticeID":5,"title":"Hi"} yields noticeID 5, title "Hi", after 0, bucketsize 6 and
         * empty text elsewhere; a value such as noticeID "abc" that cannot be read as a number
         * also falls back to 0.
         */
        fun setData(jsonPushData: JSONObject) {
            this.noticeID = jsonPushData.optInt("noticeID")
            this.title = jsonPushData.optString("title")
            this.msg = jsonPushData.optString("msg")
            this.after = jsonPushData.optLong("after", 0)
            this.groupId = jsonPushData.optString("groupId")
            this.bigmsg = jsonPushData.optString("bigmsg")
            this.ticker = jsonPushData.optString("ticker")
            this.type = jsonPushData.optString("type")
            this.icon = jsonPushData.optString("icon")
            this.sound = jsonPushData.optString("sound")
            this.active = jsonPushData.optString("active")
            this.broadcastAction = jsonPushData.optString("broadcastAction")
            this.buckettype = jsonPushData.optInt("buckettype", 0)
            this.bucketsize = jsonPushData.optInt("bucketsize", 6)
            this.bigpicture = jsonPushData.optString("bigpicture")
            this.icon_color = jsonPushData.optString("icon_color")
        }

        companion object {
            // Serializable
            private val serialVersionUID = 6567070215768967L
        }
    }

    interface RemotePushListener {
        fun onPushToken(result: ResultAPI, remotePush: RemotePush)
    }

    /**
     * Built without arguments, it agrees to promotion notices and declines night pushes.
     */
    class RemotePush(
            var isAgreeNotice: Boolean = true, // Agree with receiving promotion Notification push:true  or Disagree: false
            var isAgreeNight: Boolean = false // Agree with Night push:true or Disagree:false
    ) : DataModel() {}
}
