/*
 * Checks that the agreement screen loads the document chosen by its "name" extra, and that the
 * about screens lead to it and to the contact page. page waits for the WebView's recorded
 * loadDataWithBaseURL call and returns its HTML. Callers compare only the part before the first
 * <p>, the heading.
 */
package com.ct.bluetooth.activitys.me

import android.content.Intent
import android.webkit.WebView
import com.ct.bluetooth.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DocumentsTest : MeTest() {

    private fun page(screen: AgreementActivity): String {
        val web = shadowOf(screen.findViewById<WebView>(R.id.webview))
        // The page may not be loaded when the screen starts, so the shadow WebView is polled until
        // a load has been recorded.
        waitUntil("the document") { web.lastLoadDataWithBaseURL != null }
        return web.lastLoadDataWithBaseURL.data
    }

    @Test
    fun agreementsByTitleInEnglish() {
        // Each title string goes in as the name extra; the screen must echo it in its title bar
        // and load the matching heading.
        mapOf(R.string.user_agreement to "<h2>User agreement</h2>", R.string.privacy_agreement to "<h2>Privacy policy</h2>",
            R.string.contact_us to "<h2>Contact us</h2>").forEach { (title, heading) ->
            val screen = start(AgreementActivity::class.java,
                Intent(app(), AgreementActivity::class.java).putExtra("name", app().getString(title)))
            assertEquals(app().getString(title), screen.text(R.id.titleView))
            assertEquals(heading, page(screen).substringBefore("<p>"))
        }
    }

    @Test
    fun aboutUsAndContact() {
        val list = start(AboutListActivity::class.java)
        list.click(R.id.tv_look_about)
        assertEquals("<h2>About us</h2>", page(follow() as AgreementActivity).substringBefore("<p>"))

        list.click(R.id.tv_look_info)
        val info = follow()
        // The contact fields fill in after the screen starts, so the phone line is awaited first.
        // Website and email are then expected as label, full-width colon, value.
        waitUntil("the contact") { info.text(R.id.tv_tel).endsWith("400-800-1234") }
        assertEquals(info.getString(R.string.website) + "：www.vendor-api.example", info.text(R.id.tv_website))
        assertEquals(info.getString(R.string.email) + "：service@vendor-api.example", info.text(R.id.tv_email))

        val about = start(AboutActivity::class.java)
        assertEquals(about.getString(R.string.about_us), about.text(R.id.titleView))
    }
}
