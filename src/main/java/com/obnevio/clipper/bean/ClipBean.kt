package com.obnevio.clipper.bean

/**
 * A page being clipped, named by its base url.
 */
class ClipBean(val baseURL: String?)
