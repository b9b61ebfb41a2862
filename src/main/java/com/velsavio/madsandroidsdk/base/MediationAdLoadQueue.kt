/*
 * Runs ad loads one at a time for each ad format, with a separate list of waiting loads per
 * format. enqueueLoadProcess adds a load and tries to start it, and startNextLoad runs the head of
 * the list only while that format is not flagged as running. The flag stays set until
 * releaseLoadProcess is called, so every started load must be followed by a release or its format
 * stalls. Every method locks on this object, so each load() is invoked while that lock is held.
 */
package com.velsavio.madsandroidsdk.base

import java.util.ArrayList
import java.util.LinkedHashMap

internal object MediationAdLoadQueue {
    @Synchronized
    fun insertLoadProcess(format: AdFormat, loadAction: LoadAdProcess) {
        val queue = when (format){
            AdFormat.Banner -> bannerLoadQueue
            AdFormat.Interstitial -> interstitialLoadQueue
            AdFormat.RewardedVideo -> rewardedVideoLoadQueue
        }

        // High-priority entries go in front of everything already waiting, so they run newest
        // first: [A] plus H1 gives [H1, A], then plus H2 gives [H2, H1, A].
        if (loadAction.highPriority) {
            queue.add(0, loadAction) // Insert at the beginning
        } else {
            queue.add(loadAction) // Append to the end
        }
    }

    private val interstitialLoadQueue = ArrayList<LoadAdProcess>()
    private val rewardedVideoLoadQueue = ArrayList<LoadAdProcess>()
    private val bannerLoadQueue = ArrayList<LoadAdProcess>()
    /**
     * Holds the running flag for each format; a format with no entry reads as not running.
     */
    private val runningLoads = LinkedHashMap<AdFormat, Boolean>()

    internal class LoadAdProcess(
        val highPriority: Boolean,
        val load: () -> Unit
    )

    @Synchronized
    internal fun enqueueLoadProcess(adFormat: AdFormat, highPriority: Boolean, load: () -> Unit) {
        insertLoadProcess(adFormat, LoadAdProcess(highPriority, load))
        startNextLoad(adFormat)
    }

    @Synchronized
    internal fun isRunningLoadProcess(adFormat: AdFormat): Boolean =
        runningLoads[adFormat] ?: false

    @Synchronized
    internal fun releaseLoadProcess(adFormat: AdFormat) {
        // The monitor is reentrant, so if a load calls this synchronously from inside its own
        // load(), the next load starts recursively on the same stack.
        runningLoads[adFormat] = false
        startNextLoad(adFormat)
    }

    @Synchronized
    internal fun resetAllLoadQueue() {
        bannerLoadQueue.clear()
        interstitialLoadQueue.clear()
        rewardedVideoLoadQueue.clear()
        // Dropping the flags lets a new enqueue start a load at once, even if a load begun before
        // the reset has not yet released.
        runningLoads.clear()
    }

    // Starts the next queued load for the format unless one is already running
    @Synchronized
    fun startNextLoad(adFormat: AdFormat) {
        val isRunning = runningLoads[adFormat] == true
        if (!isRunning) {
            val queue = when (adFormat){
                AdFormat.Banner -> bannerLoadQueue
                AdFormat.Interstitial -> interstitialLoadQueue
                AdFormat.RewardedVideo -> rewardedVideoLoadQueue
            }
            if (queue.isNotEmpty()) {
                // The flag is set before load() runs, so a load that enqueues again from inside
                // load() only adds to the list.
                runningLoads[adFormat] = true
                queue.removeAt(0).load()
            }
        }
    }
}
