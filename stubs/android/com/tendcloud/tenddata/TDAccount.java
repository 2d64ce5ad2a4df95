// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which no registry serves.
package com.tendcloud.tenddata;

/**
 * The account kinds passed to TCAgent.onLogin.
 */
public class TDAccount {
    public enum AccountType {
        REGISTERED
    }
}
