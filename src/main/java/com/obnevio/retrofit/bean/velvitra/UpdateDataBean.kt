package com.obnevio.retrofit.bean.velvitra

import java.io.Serializable

/** The answer of a space write: the envelope alone. */
class UpdateDataBean : CommonResponseBean(), Serializable
