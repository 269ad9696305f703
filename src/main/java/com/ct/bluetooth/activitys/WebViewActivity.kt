/*
 * Shows either an HTML string or a web address in a WebView under a title bar, driven only by
 * intent extras. forward sets url and title, forwardByContent sets content and title, and
 * initViewsAndEvents picks content over url when both are present.
 */
package com.ct.bluetooth.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.ct.bluetooth.R

/**
 * 网页: a url, or server HTML shown as the page body
 */
class WebViewActivity : BaseActivity() {

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_webview
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).text = intent.getStringExtra("title") ?: ""
        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.webViewClient = WebViewClient()
        val content = intent.getStringExtra("content")
        if (content != null) {
            // With a null base URL the HTML loads against about:blank.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        } else {
            webView.loadUrl(intent.getStringExtra("url") ?: "")
        }
    }

    companion object {
        fun forward(context: Context?, url: String) {
            forward(context, url, null)
        }

        fun forward(context: Context?, url: String?, title: String?) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            // A null context starts nothing; a null title leaves the title bar empty.
            context?.startActivity(intent)
        }

        fun forwardByContent(context: Context, content: String, title: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("content", content)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
