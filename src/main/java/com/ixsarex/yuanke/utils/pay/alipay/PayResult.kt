package com.ixsarex.yuanke.utils.pay.alipay

/** Alipay's answer: resultStatus "9000" paid, "8000" being confirmed, anything else failed. */
class PayResult(val resultStatus: String?, val result: String?, val memo: String?)
