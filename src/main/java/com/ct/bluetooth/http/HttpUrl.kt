/*
 * Builds every HTTP endpoint address the app calls as string constants on one singleton. Most
 * addresses join a base read from a system property with a fixed path. All strings are fixed once,
 * when the object is first touched. Two entries are declared var, so they alone can be pointed
 * elsewhere at runtime.
 */
package com.ct.bluetooth.http

object HttpUrl {
    val URL = System.getProperty("api.base", "https://app.vendor-api.example/index.php")
    /**
     * Each "$URL…" template is evaluated during object initialization. Changing "api.base" after
     * HttpUrl is first accessed does not alter any of these values.
     */
    val upload = "$URL/api/Index/upload" //文件上传
    val plogin = "$URL/api/Index/plogin" //公共API
    val login = "$URL/api/Index/login" //用户接口
    val register = "$URL/api/Index/register" //注册
    val logoff = "$URL/api/Index/logoff" //注销
    val video = "$URL/api/index/operationVideoList"
    val introduction = "$URL/api/index/descriptionList"
    val help = "$URL/api/index/helpList"
    val change = "$URL/api/index/myedit"
    /**
     * This address is absolute and does not use URL, so "api.base" never moves it.
     */
    val reverseGeo = "https://siteapi.cloud.huawei.com/mapApi/v1/siteService/reverseGeocode"
    val sendsms = "$URL/api/Index/sendsms" //发送验证码
    val retrieve = "$URL/api/Index/retrieve" //找回
    val my = "$URL/api/Index/my" //个人信息
    val family = "$URL/api/Index/family" //首页家人列表
    val familyadd = "$URL/api/Index/familyadd" //创建家庭
    val familyedit = "$URL/api/Index/familyedit" //编辑家庭
    val familyinfo = "$URL/api/Index/familyinfo" //家人信息
    val newslist = "$URL/api/Index/newslist" //新闻列表
    val deviceadd = "$URL/api/Index/deviceadd" //添加设备
    val deviceinfo = "$URL/api/Index/deviceinfo" //设备信息
    val devicedel = "$URL/api/Index/devicedel" //删除设备
    val home = "$URL/api/Index/home" //首页
    val apply = "$URL/api/Index/apply" //申请手机卡
    val cardinfo = "$URL/api/Index/cardinfo" //手机卡详情
    val guaranteeadd = "$URL/api/Index/guaranteeadd" //申请质保
    val parameters = "$URL/api/Index/parameters" //质保轮播图
    val address = "$URL/api/Index/address" //地址列表
    val addressadd = "$URL/api/Index/addressadd" //添加地址
    val addressedit = "$URL/api/Index/addressedit" //编辑地址
    val addressinfo = "$URL/api/Index/addressinfo" //地址详情
    val addressdel = "$URL/api/Index/addressdel" //删除地址
    val devicelist = "$URL/api/Index/devicelist" //获取家庭列表
    val music = "$URL/api/Index/music" //音乐
    val recommendlist = "$URL/api/Index/recommendlist" //推荐分类列表
    val musiclist = "$URL/api/Index/musiclist" //音乐列表
    val favoritesadd = "$URL/api/Index/favoritesadd" //添加收藏
    val favoritesdel = "$URL/api/Index/favoritesdel" //取消收藏
    val search = "$URL/api/Index/search" //搜索音乐
    val hotlist = "$URL/api/Index/hotlist" //热们搜索
    val musicjinfo = "$URL/api/Index/musicjinfo" //音乐详情
    val playlist = "$URL/api/Index/playlist" //播放列表
    val playdel = "$URL/api/Index/playdel" //删除播放列表
    val playadd = "$URL/api/Index/playadd" //添加播放列表
    val playalldel = "$URL/api/Index/playalldel" //清空播放列表
    val privacy = "$URL/api/Index/privacy" //隐私
    val use = "$URL/api/Index/use" //用户协议
    val version = "$URL/api/Index/version" //版本
    val contactus = "$URL/api/Index/contactus" //联系我们
    val aboutus = "$URL/api/Index/aboutus" //关于我们
    val getdoc = "$URL/api/Index/get_doc" //在线文档
    val position = "$URL/api/Index/position" //定位
    val devicelatlon = "$URL/api/Index/devicelatlon" //自主定位
    val problem = "$URL/api/Index/problem" //常见问题
    val feedback = "$URL/api/Index/feedback" //意见反馈
    val favorites = "$URL/api/Index/favorites" //收藏列表
    val guarantee = "$URL/api/Index/guarantee" // 质保详情
    val logistics = "$URL/api/Index/logistics" //物流列表
    val third = "$URL/api/Index/third" // 签名更新
    val banner = "$URL/api/Index/banner" //轮播图
    val myedit = "$URL/api/Index/myedit" //编辑个人信息
    /**
     * The weather base is read from its own "weather.base" property with its own default, so it is
     * independent of URL. No path is appended to it here.
     */
    val weather = System.getProperty("weather.base", "http://v1.yiketianqi.com/api")
    /**
     * This entry and watchHome are var, unlike the rest. Reassigning one affects every later read
     * of it from anywhere in the app.
     */
    var upRecord = "$URL/api/Index/uprecord" //上传骑行记录
    var watchHome = "$URL/api/Index/watchHome" //更新昵称和头像
}
