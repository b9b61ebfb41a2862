package com.velsavio.madsandroidsdk

import com.velsavio.madsandroidsdk.base.adHandler.BannersAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.InterstitialsAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.MRECAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.RewardedVideosAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IBannerAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IInterstitialAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IMRECAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IRewardedVideoAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.mediation.MAdsInitializeJob
import com.velsavio.madsandroidsdk.mediation.MediationInitializer
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Main SDK class
*/
object MAdsSDK {

    /**
     * This method is used to get the current mediation name.
     */
    @JvmStatic
    val mediationName: String get() = MediationInitializer.mediationManager?.mediation?.mediationName ?: ""

    /**
     * This method is used to show the network debugger of the current mediation
     */
    @JvmStatic
    fun showMediationDebugger() {
        // Does nothing until a mediation manager exists, so calling this before initialization
        // completes has no effect.
        MediationInitializer.mediationManager?.showDebugger()
    }

    /**
     * This method is used to setup the MAds SDK
     * @param setup setup properties
     */
    @JvmStatic
    fun initialize(setup: MAdsSetup, madsInitializationListener: IMAdsInitializationListener) {
        // Initialization runs in a coroutine on the Default dispatcher, so this returns before it
        // finishes. isInitialized() may still be false right after this call.
        val mediationInitializer = MediationInitializer()
        // Each call creates a new scope that is never cancelled here, so repeated calls each start
        // their own job.
        CoroutineScope(Dispatchers.Default).launch {
            MAdsInitializeJob(setup, mediationInitializer, madsInitializationListener).run()
        }
    }

    /**
     * This method returns the mediation initialization state
     */
    @JvmStatic
    fun isInitialized() = MediationInitializer.mediationManager?.isInitialized() ?: false

    /**
     * This method is used to set the GDPR consent dataProtectionPolicy
     */
    @JvmStatic
    fun setGDPRDataProtectionPolicy(optIn: Boolean) {
        // The lock keeps the stored policy and the manager's copy from diverging when setters
        // race.
        synchronized(MediationInitializer.lock) {
            val dataProtectionPolicy = DataProtectionPolicyGDPR(optIn)
            // The COPPA and family flags are copied from the current policy, so switching policy
            // type keeps them.
            dataProtectionPolicy.coppaEnabled = MediationInitializer.dataProtectionPolicy.coppaEnabled
            dataProtectionPolicy.ironSourceGoogleFamilySDKEnabled =
                MediationInitializer.dataProtectionPolicy.ironSourceGoogleFamilySDKEnabled
            // Only one policy is held at a time, so this replaces any Do Not Sell policy set
            // earlier.
            MediationInitializer.dataProtectionPolicy = dataProtectionPolicy
            // If no manager exists yet, only the stored policy is updated.
            MediationInitializer.mediationManager?.dataProtectionPolicy = dataProtectionPolicy
        }
    }

    /**
     * This method is used to set the CCPA "Do Not Sell" dataProtectionPolicy
     */
    @JvmStatic
    fun setDoNotSellDataProtectionPolicy(optOut: Boolean) {
        synchronized(MediationInitializer.lock) {
            val dataProtectionPolicy = DataProtectionPolicyDoNotSell(optOut)
            dataProtectionPolicy.coppaEnabled = MediationInitializer.dataProtectionPolicy.coppaEnabled
            dataProtectionPolicy.ironSourceGoogleFamilySDKEnabled =
                MediationInitializer.dataProtectionPolicy.ironSourceGoogleFamilySDKEnabled
            // Replaces any GDPR policy set earlier, since both setters write the same field.
            MediationInitializer.dataProtectionPolicy = dataProtectionPolicy
            MediationInitializer.mediationManager?.dataProtectionPolicy = dataProtectionPolicy
        }
    }

    /*
      AD HANDLERS
   */
    /**
     * This method is used to get the BannersAdHandler
     */
    @JvmStatic
    fun getBannerAdHandler(adEventLister: IMediationAdBannerEventListener) : IBannerAdHandler {
        // The handler is a single shared object, so each call overwrites the listener and only the
        // last one passed gets events.
        BannersAdHandler.setEventListener(adEventLister)
        return BannersAdHandler
    }
    /**
     * This method is used to get the InterstitialsAdHandler
     */
    @JvmStatic
    fun getInterstitialAdHandler(adEventLister: IMediationAdEventListener) : IInterstitialAdHandler {
        // The listener is shared and overwritten by each call, as with banners.
        InterstitialsAdHandler.setEventListener(adEventLister)
        return InterstitialsAdHandler
    }

    /**
     * This method is used to get a RewardedVideosAdHandler
     */
    @JvmStatic
    fun getRewardedVideoAdHandler(adEventLister: IMediationAdRewardedVideoEventListener) : IRewardedVideoAdHandler {
        // The listener is shared and overwritten by each call, as with banners.
        RewardedVideosAdHandler.setEventListener(adEventLister)
        return RewardedVideosAdHandler
    }

    /**
     * This method is used to get the MRECAdHandler
     */
    @JvmStatic
    fun getMRECAdHandler(adEventLister: IMediationAdBannerEventListener) : IMRECAdHandler {
        // The listener is shared and overwritten by each call, as with banners.
        MRECAdHandler.setEventListener(adEventLister)
        return MRECAdHandler
    }

    /**
     * This method is used to set the user id
     */
    @JvmStatic
    fun setUserId(userId: String) {
        // The user id is stored and also pushed to a manager if one exists, under the same lock as
        // the policy setters.
        synchronized(MediationInitializer.lock) {
            MediationInitializer.userId = userId
            MediationInitializer.mediationManager?.userId = userId
        }
    }
}
