/*
 * Checks that a WeChat authorization reply with error code 0 and a code from ApiServer signs the
 * user in: it saves a token, opens MainActivity, finishes the entry screen and leaves exactly one
 * user with a unionid.
 */
package com.ct.bluetooth.wxapi

import com.ct.bluetooth.AppTest
import com.ct.bluetooth.activitys.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.api.ApiServer

class WXEntryActivityTest : AppTest() {

    @Test
    fun weChatAuthorizationLogsIn() {
        val entry = start(WXEntryActivity::class.java)
        val resp = SendAuth.Resp()
        resp.errCode = 0
        resp.code = ApiServer.wxCode("openid-1")
        entry.onResp(resp)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(token().isNotEmpty())
        assertTrue(entry.isFinishing)
        assertEquals(1, ApiServer.rows("user").count { it.getString("unionid") != null })
    }
}
