/*
 * Serializes ad loads per format: each load is a closure put in a per-format queue, and only one
 * runs at a time for each format. enqueueLoadProcess adds a load and starts it at once if the
 * format is idle. The running load must call releaseLoadProcess when done, or no later load of
 * that format starts. Every method locks this object, so the load closure is invoked while the
 * lock is held.
 */
package com.velsavio.madsandroidsdk.base.features

import com.velsavio.madsandroidsdk.base.AdFormat

internal object BaseAdLoadQueue {

    val interstitialQueue = arrayListOf<LoadAdProcess>()
    val rewardedVideoQueue = arrayListOf<LoadAdProcess>()
    /**
     * A missing entry or false means idle, and true means a load of that format is in progress.
     */
    val runningLoads = mutableMapOf<AdFormat, Boolean>()

    class LoadAdProcess(val highPriority: Boolean, val load: () -> Unit)

    @Synchronized
    private fun tryRunNextLoad(adFormat: AdFormat) {
        // Returning early here keeps at most one load running per format.
        if (runningLoads[adFormat] == true) return
        // Banner and MREC formats have no queue of their own
        when (adFormat) {
            AdFormat.Interstitial -> interstitialQueue
            AdFormat.RewardedVideo -> rewardedVideoQueue
            AdFormat.Banner -> arrayListOf<LoadAdProcess>()
            AdFormat.MREC -> arrayListOf<LoadAdProcess>()
        }.takeIf { it.isNotEmpty() }
            ?.removeAt(0)
            ?.also { runningLoads[adFormat] = true }
            ?.load?.invoke()
    }

    @Synchronized
    private fun addLoadProcess(adFormat: AdFormat, loadProcess: LoadAdProcess) {
        when (adFormat) {
            AdFormat.Interstitial -> interstitialQueue
            AdFormat.RewardedVideo -> rewardedVideoQueue
            AdFormat.Banner -> arrayListOf<LoadAdProcess>()
            AdFormat.MREC -> arrayListOf<LoadAdProcess>()
        }.also { queue ->
            if (loadProcess.highPriority) {
                // A high-priority load jumps to the front of the queue. With [A] queued, adding
                // high-priority B gives [B, A], so B runs next.
                queue.add(0, loadProcess)
            } else {
                queue.add(loadProcess)
            }
        }
    }

    @Synchronized
    internal fun enqueueLoadProcess(adFormat: AdFormat, highPriority: Boolean, load: () -> Unit) {
        addLoadProcess(adFormat, LoadAdProcess(highPriority, load))
        // If another load of this format is running, the new load only waits in the queue.
        tryRunNextLoad(adFormat)
    }

    @Synchronized
    internal fun isRunningLoadProcess(adFormat: AdFormat): Boolean {
        return runningLoads[adFormat] == true
    }

    @Synchronized
    internal fun releaseLoadProcess(adFormat: AdFormat) {
        // Clearing the flag first lets tryRunNextLoad start the head of the queue. Because the
        // lock is reentrant, a load that releases synchronously still works.
        runningLoads[adFormat] = false
        tryRunNextLoad(adFormat)
    }

    @Synchronized
    internal fun resetAllLoadQueue() {
        interstitialQueue.clear()
        rewardedVideoQueue.clear()
        // Clearing the flags marks every format idle, so the next enqueue starts at once.
        runningLoads.clear()
    }

}
