/*
 * Stand-in for Fabric's kit type (io.fabric.sdk.android): what Fabric.with takes; Crashlytics and
 * Answers are kits.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
