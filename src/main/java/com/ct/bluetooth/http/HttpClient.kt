/*
 * Process-wide holder that configures OkGo once and builds its requests. init must run first: it
 * builds an OkHttpClient with 10-second timeouts, in-memory cookies and request logging. It then
 * makes that client OkGo's own, with no caching, one retry and a zh-CN Accept-Language header on
 * every request. The builder methods return tagged OkGo requests that callers execute themselves,
 * and cancel drops every request carrying a given tag on that same client.
 */
package com.ct.bluetooth.http

import android.app.Application
import android.content.pm.ApplicationInfo

import com.alibaba.fastjson.JSON
import com.ct.bluetooth.bean.JsonBean
import com.ct.bluetooth.utils.SpUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.MemoryCookieStore
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.request.GetRequest
import com.lzy.okgo.request.PostRequest

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * 网络请求管理类
 */

class HttpClient {

    companion object {

        private var sInstance: HttpClient? = null

        /**
         * The value is in milliseconds and is applied to connect, read and write separately, so
         * each phase may take up to 10 s.
         */
        private var TIMEOUT = 10000

        fun getInstance(): HttpClient = instance

        @get:JvmName("instance")
        val instance: HttpClient
            get() {
                // Double-checked locking: the unlocked check skips the monitor once the instance
                // exists, and the locked check stops two first callers from each creating one.
                if (sInstance == null) {
                    synchronized(HttpClient::class.java) {
                        if (sInstance == null) {
                            sInstance = HttpClient()
                        }
                    }
                }
                return sInstance!!
            }
    }

    private var mOkHttpClient: OkHttpClient? = null//OkHttpClient管理类
    private var mLanguage: String? = null//语言

    /**
     * 入口
     */
    fun init(applicationContext: Application) {
        //构建OkHttpClient对象
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        builder.readTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        builder.writeTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        // Cookies live only in memory and are lost when the process ends.
        builder.cookieJar(CookieJarImpl(MemoryCookieStore()))
        builder.retryOnConnectionFailure(true)//接口响应失败重连
        //Log拦截器
        val loggingInterceptor = HttpLoggingInterceptor("http")
        // BODY prints headers and full bodies of every request and response under the tag "http",
        // in a debuggable build only.
        loggingInterceptor.setPrintLevel(if (applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        builder.addInterceptor(loggingInterceptor)
        mOkHttpClient = builder.build()
        //header
        val headers = HttpHeaders()
            // These become OkGo common headers, so every request sends zh-CN. The statement below
            // then installs the client with no caching and retryCount 1, which is on top of
            // OkHttp's reconnect on connection failure.
            headers.put(
                "Accept-Language", "zh-CN"
            )

        //初始化
        OkGo.getInstance().init(applicationContext)
            .setOkHttpClient(mOkHttpClient!!)
            .setCacheMode(CacheMode.NO_CACHE)
            .addCommonHeaders(headers).retryCount = 1
    }


    /**
     * get请求
     *
     * @param serviceName 请求方法名
     * @param map         参数集合
     * @param tag         取消回调时使用
     */
    operator fun get(
        serviceName: String,
        map: Map<*, *>,
        tag: String
    ): GetRequest<JsonBean> {
        val getRequest = OkGo.get<JsonBean>(serviceName)
        getRequest.headers("Connection", "keep-alive")
        // Each key and value is sent as its toString() query parameter, so a null value becomes
        // the text "null"; for example, {id=5} adds id=5.
        for ((key, value) in map) getRequest.params(key.toString(), value.toString())
        getRequest.tag(tag)
        return getRequest
    }

    /**
     * post请求   json上传
     *
     * @param serviceName 请求方法名
     * @param map         参数集合
     * @param tag         取消回调时使用
     */
    fun postUpJson(
        serviceName: String,
        map: MutableMap<*, *>,
        tag: String
    ): PostRequest<JsonBean> {
        // Writes the stored token into the caller's own map under "token" before serializing. The
        // caller's map is therefore changed, and the token travels both in the JSON body and in
        // the token header.
        @Suppress("UNCHECKED_CAST")
        (map as MutableMap<Any?, Any?>)["token"] = SpUtil.getInstance().getStringValue(SpUtil.TOKEN)
        val json = JSON.toJSONString(map)
        val jsonBeanPostRequest = OkGo.post<JsonBean>(serviceName)
        jsonBeanPostRequest.headers("Connection", "keep-alive")
            .headers("token", SpUtil.getInstance().getStringValue(SpUtil.TOKEN))
            .upJson(json)
            .tag(tag)
        return jsonBeanPostRequest
    }


    /**
     * post请求   json上传
     *
     * @param serviceName 请求方法名
     * @param map         参数集合
     * @param tag         取消回调时使用
     */
    fun postHuaWeiJson(serviceName: String, map: Map<Any, Any>, tag: String): PostRequest<String> {
        val json = JSON.toJSONString(map)
        // Unlike postUpJson, this sends no token and yields a String-typed request, leaving any
        // parsing to the caller's callback.
        val postRequest = OkGo.post<String>(serviceName)
        postRequest.headers("Connection", "keep-alive")
            .headers("Content-Type", "application/json")
            .upJson(json)
            .tag(tag)
        return postRequest
    }


    /**
     * 根据tag取消求情
     *
     * @param tag
     */
    fun cancel(tag: String) {
        // Uses the client built by init, so it reaches requests tagged through get, postUpJson or
        // postHuaWeiJson on that client.
        OkGo.cancelTag(mOkHttpClient, tag)
    }

    /**
     * 设置语言
     *
     * @param language
     */
    fun setLanguage(language: String) {
        mLanguage = language
    }
}
