package com.ixsarex.yuanke

//常用常量
object Constant {
    //登录事件标志
    const val EVENT_LOGIN_FLAG: Int = 18

    //微信支付返回码
    const val EVENT_WX_PAY_FLAG: Int = 19

    //点击开通会员按钮传递标志
    const val EVENT_VIP_FLAG: Int = 20

    //保存userinfo数据的SP key
    const val SP_USERINFO_FLAG: String = "UserInfo"

    //保存loginusertoken的SP key
    const val SP_LOGINUSERTOKEN_FLAG: String = "loginusertoken"

    //保存config数据的SP key
    const val SP_CONFIG_FLAG: String = "config"

    //保存认证状态的SP key
    const val SP_AUTHENTICATION_FLAG: String = "authentication"

    //用户登录回调code
    const val EVENT_USER_LOGIN_CODE: Int = 999

    //搜索历史
    const val SP_SEARCH_HISTORY_FLAG: String = "UserSearchHistoryInfo"
}
