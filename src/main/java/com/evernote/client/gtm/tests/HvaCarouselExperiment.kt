/*
 * Runs the HVA carousel experiment for devices where the userFirstLanding preference exists.
 * Clearing test state erases the stored hvaCarouselPosition preference and then reports true.
 */
package com.evernote.client.gtm.tests

import com.evernote.AppPrefs as Pref
import com.evernote.client.abtest.Experiment

class HvaCarouselExperiment : AbstractGroupTest<HvaCarouselExperiment.HvaCarouselGroup>(Experiment.HVA_CAROUSEL, HvaCarouselExperiment.HvaCarouselGroup::class.java) {

    override fun getDefaultGroup(): HvaCarouselGroup {
        return HvaCarouselGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        Pref.hvaCarouselPosition.clear()
        return true
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return Pref.userFirstLanding.exists()
    }

    enum class HvaCarouselGroup(private val group: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_HVA_CAROUSEL("B_HvaCarousel");

        override fun getGroupName(): String {
            return group
        }
    }

    companion object
}
