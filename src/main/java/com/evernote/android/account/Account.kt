/*
 * Contract for an account: login and active state, numeric id and optional plan.
 */
package com.evernote.android.account

interface Account {

    fun  isLoggedIn() :Boolean
    fun isActive() :Boolean
    fun getId(): Int

    fun getUser(): AccountPlan?
}
