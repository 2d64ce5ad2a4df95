// Stand-in for the Moxie data-import SDK (com.moxie.client), which no registry serves.
package com.moxie.client.manager;

/**
 * Told of each step of an import; returns true when it has handled the report.
 */
public abstract class MoxieCallBack {
    public abstract boolean callback(MoxieContext context, MoxieCallBackData data);
}
