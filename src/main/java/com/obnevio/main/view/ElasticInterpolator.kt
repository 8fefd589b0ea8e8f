package com.obnevio.main.view

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

/**
 * Interpolation with an elastic effect
 */
class ElasticInterpolator : Interpolator {

    /**
     * Oscillation period used by getInterpolation.
     */
    private val period: Float
    /**
     *
     * Constructor
     *
     * @param period
     * Lower values make the animation more oscillate
     */
    constructor(period: Float) {
        this.period = period
    }

    override fun getInterpolation(input: Float): Float {
        // With period 0.4, input 0 gives 1 - 0.3 = 0.7; the 1.5^(-10x) damping settles near 1 by
        // input 1.
        return (1.5.pow(-10.0 * input) * 0.3 * sin((input - period / 4) * PI / period) + 1).toFloat()
    }

}
