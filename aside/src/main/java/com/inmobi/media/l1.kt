/*
 * Adapts the base class's banner callbacks to a BannerAdEventListener held in field a. Every
 * override forwards its arguments unchanged to the matching listener method. The a, b and c
 * overloads map to the dismissed, fetch-failed, rewards-unlocked, displayed and left-application
 * events. Callbacks typed with Any cast the ad to InMobiBanner first. onImraidLog differs because
 * it finds its target by class name at runtime.
 */
package com.inmobi.media

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

class l1(adEventListener: BannerAdEventListener) : k1() {
    @JvmField
    val a: BannerAdEventListener = adEventListener

    override fun a(ad: InMobiBanner) {
        a.onAdDismissed(ad)
    }

    override fun a(ad: InMobiBanner, status: InMobiAdRequestStatus) {
        a.onAdFetchFailed(ad, status)
    }

    override fun a(ad: InMobiBanner, rewards: Map<Any, Any>) {
        a.onRewardsUnlocked(ad, rewards)
    }

    override fun b(ad: InMobiBanner) {
        a.onAdDisplayed(ad)
    }

    override fun c(ad: InMobiBanner) {
        a.onUserLeftApplication(ad)
    }

    /**
     * A non-banner ad makes these casts throw ClassCastException, and none of these overrides
     * catches it.
     */
    override fun onAdClicked(ad: Any, params: MutableMap<Any?, Any?>) {
        a.onAdClicked(ad as InMobiBanner, params)
    }

    override fun onAdFetchSuccessful(ad: Any, info: AdMetaInfo) {
        a.onAdFetchSuccessful(ad as InMobiBanner, info)
    }

    override fun onAdImpression(ad: Any) {
        a.onAdImpression(ad as InMobiBanner)
    }

    override fun onAdLoadFailed(ad: Any, status: InMobiAdRequestStatus) {
        a.onAdLoadFailed(ad as InMobiBanner, status)
    }

    override fun onAdLoadSucceeded(ad: Any, info: AdMetaInfo) {
        a.onAdLoadSucceeded(ad as InMobiBanner, info)
    }

    override fun onImraidLog(ad: Any, data: String) {
        // The cast sits outside the try, so a wrong ad type still throws to the caller.
        val banner = ad as InMobiBanner
        try {
            val imraidListenerClass = Class.forName("IMraidLog")
            val imraidLoggingMethod = imraidListenerClass.getDeclaredMethod(
                "imraidLog",
                BannerAdEventListener::class.java,
                InMobiBanner::class.java,
                String::class.java
            )
            val imraidLogObject: Any = imraidListenerClass.newInstance()
            imraidLoggingMethod.invoke(imraidLogObject, a, banner, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPayloadCreated(payload: ByteArray?) {
        a.onRequestPayloadCreated(payload)
    }

    override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {
        a.onRequestPayloadCreationFailed(status)
    }
}
