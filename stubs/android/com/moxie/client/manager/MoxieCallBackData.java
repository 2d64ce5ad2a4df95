// Stand-in for the Moxie data-import SDK (com.moxie.client), which no registry serves.
package com.moxie.client.manager;

/**
 * One report to the callback: code (1 import done, 2 login done), whether login is done and the task type.
 */
public class MoxieCallBackData {
    private int mCode;
    private boolean mLoginDone;
    private String mTaskType;

    public MoxieCallBackData(int code, boolean loginDone, String taskType) {
        mCode = code;
        mLoginDone = loginDone;
        mTaskType = taskType;
    }

    public int getCode() {
        return mCode;
    }

    public boolean isLoginDone() {
        return mLoginDone;
    }

    public String getTaskType() {
        return mTaskType;
    }
}
