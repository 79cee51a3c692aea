/*
 * Stand-in for the AR engine and renderer (AR SDK), its callback handler: the stand-in engine raises no events.
 */
package com.metaio.sdk.jni;

public interface IMetaioSDKCallback {
}
