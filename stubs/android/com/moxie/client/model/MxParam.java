// Stand-in for the Moxie data-import SDK (com.moxie.client), which no registry serves.
package com.moxie.client.model;

/**
 * What to import for which user: user id, api key and the function (the data source, e.g. "taobao").
 */
public class MxParam {
    private String mUserId;
    private String mApiKey;
    private String mFunction;

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public void setFunction(String function) {
        mFunction = function;
    }

    public String getFunction() {
        return mFunction;
    }
}
