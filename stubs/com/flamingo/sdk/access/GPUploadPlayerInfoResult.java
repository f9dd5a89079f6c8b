/*
 * Stand-in for the Guopan channel SDK (com.flamingo.sdk.access): the role upload result.
 */
package com.flamingo.sdk.access;

public class GPUploadPlayerInfoResult {
}
