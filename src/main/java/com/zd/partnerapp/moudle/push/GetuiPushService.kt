/*
 * Subclasses the push SDK's PushService without overriding anything, so it keeps the SDK's
 * behavior as is.
 */
package com.zd.partnerapp.moudle.push

import com.igexin.sdk.PushService

class GetuiPushService : PushService() {
}
