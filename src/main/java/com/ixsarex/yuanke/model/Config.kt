package com.ixsarex.yuanke.model

import java.io.Serializable

/**
 * Configuration class.
 */
data class Config(
    var url_user: String,//用户中心
    var url_privacy: String,//隐私协议
    var url_about: String,//关于我们

    var android_verson_code: String,//安卓软件版本

    var url_redvip: String,//红包会员详细页面url
    var url_tabweb: String,//顶部标签点击后显示的webview的地址
    var txt_redvip_title: String,//红包会员标题
    var txt_redvip_info: String,//红包会员详情

    var buy_vip_img: String,//购买vip的网络图片
    var buy_train_img: String,//教程界面的购买vip的网络图片
    var buy_train_url: String,//教程界面的购买vip的跳转url

    var advertising_ver: String,//开屏广告的版本

    var advertising_img: String,//开屏广告的网络图片地址
    var advertising_web: String,//开屏广告点击后的跳转url
    var btn_act_img: BtnActImg,//活动宣传图片
    var hot_search: String

) : Serializable
