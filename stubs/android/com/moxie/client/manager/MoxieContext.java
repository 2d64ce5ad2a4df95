// Stand-in for the Moxie data-import SDK (com.moxie.client), which no registry serves.
package com.moxie.client.manager;

/**
 * The SDK's own screens, handed to the callback; the stand-in shows none, so finish() closes nothing.
 */
public class MoxieContext {
    public void finish() {
    }
}
