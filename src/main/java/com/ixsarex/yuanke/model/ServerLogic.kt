/*
 * Data holder pairing a captcha value with its image URL and seria_no.
 */
package com.ixsarex.yuanke.model

data class ServerLogic(
    var captcha: String,
    var captcha_img_url:String,
    var seria_no: String
)
