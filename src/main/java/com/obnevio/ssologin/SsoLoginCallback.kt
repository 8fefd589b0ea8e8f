/*
 * Receives a finished SSO login as a data string and an integer code.
 */
package com.obnevio.ssologin

interface SsoLoginCallback {

    fun onResult(result_data: String, result_code: Int)

}
