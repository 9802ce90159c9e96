// Stand-in for Crashlytics (com.crashlytics.android), the crash-reporting kit, which no registry
// here serves. It is only handed to Fabric.with and reports nothing.
package com.crashlytics.android;

/**
 * The crash-reporting kit. It collects and sends nothing.
 */
public class Crashlytics {
}
