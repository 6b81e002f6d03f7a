package com.veldevik.hive

import com.veldevik.SdkBinderCallback
import com.galvivo.Push

/**
 * Answers as GetRemotePushCallback does, with the remote push that was set.
 */
class SetRemotePushCallback(callback: SdkBinderCallback) : Push.RemotePushListener by GetRemotePushCallback(callback)
