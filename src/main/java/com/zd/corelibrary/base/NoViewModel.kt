/*
 * A BaseViewModel subclass with no members of its own.
 */
package com.zd.corelibrary.base

class NoViewModel : BaseViewModel()
