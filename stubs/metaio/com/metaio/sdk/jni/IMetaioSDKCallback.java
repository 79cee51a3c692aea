/*
 * Stand-in for the AR SDK's callback handler: the stand-in engine raises no events.
 */
package com.metaio.sdk.jni;

public interface IMetaioSDKCallback {
}
