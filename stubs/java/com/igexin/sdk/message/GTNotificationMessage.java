// Stand-in for the Getui push SDK's GTNotificationMessage (SDK not served): a notification event.
package com.igexin.sdk.message;

/**
 * Carries nothing here; the Getui class holds the notification's title and content.
 */
public class GTNotificationMessage {
}
