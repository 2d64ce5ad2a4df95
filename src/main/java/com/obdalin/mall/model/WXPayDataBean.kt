/*
 * Holds repayment display fields with defaults: type, amount and merchant.
 */
package com.obdalin.mall.model

class WXPayDataBean {
    var repay_type: String = "微信还款"
    var amount: String = "0"
    var merchant: String = "示例商户"
}
