/*
 * Groups one limit set per plan. Any plan that is not set stays null, so read each with a null
 * check.
 */
package com.obnevio.velvitra.bean

import java.io.Serializable

/** The space limits of each plan. */
class PayWalls : Serializable {
    var velvitraBasic: PayWallProto? = null
    var velvitraPlus: PayWallProto? = null
    var velvitraPremium: PayWallProto? = null
    var velvitraProfessional: PayWallProto? = null
    var velvitraBusiness: PayWallProto? = null
}
