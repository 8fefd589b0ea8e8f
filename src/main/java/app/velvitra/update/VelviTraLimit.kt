package app.velvitra.update

/** The create-space limit level of one user ([createSpaceLimitId] is the user id). */
class VelviTraLimit {
    var createSpaceLimitId: String? = null
    var level: Int = 0
}
