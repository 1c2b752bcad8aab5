// Stand-in for the Getui push SDK's GTCmdMessage (SDK not served): a command result event.
package com.igexin.sdk.message;

/**
 * Carries nothing here; the Getui class reports the command's action.
 */
public class GTCmdMessage {
}
