/*
 * onInitialisationFailed receives the failure as plain text.
 */
package com.velsavio.madsunityplugin

/**
 * Implemented on Unity's side and handed to MAdsSDKWrapper.initialize: it hears how the SDK's
 * initialization ended.
 */
interface MAdsSDKInitialisationCallback {
    fun onInitialisationCompleted()

    fun onInitialisationFailed(error: String)
}
