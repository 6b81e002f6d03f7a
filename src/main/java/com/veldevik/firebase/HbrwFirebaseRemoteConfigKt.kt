/*
 * Declares only a private log tag constant for this file.
 */
package com.veldevik.firebase

private const val TAG = "HbrwFbRemoteConfig"
