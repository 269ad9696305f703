/*
 * Lists six background protection guides and opens each one in WebViewActivity. Every row builds
 * its own Intent with a url extra and a title extra. The url is picked by comparing the lang
 * string resource with "cn", so the app's language resources decide which of two article addresses
 * a row opens. The title is the protection_guide string on every row. The six listeners share no
 * state and differ only in their two article numbers.
 */
package com.ct.watch.activitys.my

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.activitys.WebViewActivity

/**
 * Holds no fields; all behaviour lives in the click listeners set up in initViewsAndEvents.
 */
class BackgroundProtectionActivity : BaseActivity() {

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_background_protect;
    }

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)

        findViewById<LinearLayout>(R.id.ll_sanxing).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // WebViewActivity is reached through the literal keys "url" and "title", and every
                // listener repeats them, so a renamed key has to change in all six places.
                val intent = Intent(this@BackgroundProtectionActivity, WebViewActivity::class.java)
                // equals is an exact, case-sensitive match, so a lang value such as "CN" or "zh"
                // takes the else branch.
                if (getString(R.string.lang).equals("cn")) {
                    // For example, when lang resolves to "cn" this row loads article/17; for "en"
                    // or any other value it loads article/11.
                    intent.putExtra("url", "http://api.vendor.example/article/17")
                } else {
                    intent.putExtra("url", "http://api.vendor.example/article/11")
                }
                // The title extra is the same on every row, so the web page header does not tell
                // the rows apart.
                intent.putExtra("title", getString(R.string.protection_guide))
                // startActivity keeps this screen on the back stack, so leaving the guide returns
                // here.
                startActivity(intent)
            }
        })

        findViewById<LinearLayout>(R.id.ll_huawei).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@BackgroundProtectionActivity, WebViewActivity::class.java)
                if (getString(R.string.lang).equals("cn")) {
                    intent.putExtra("url", "http://api.vendor.example/article/22")
                } else {
                    intent.putExtra("url", "http://api.vendor.example/article/12")
                }
                intent.putExtra("title", getString(R.string.protection_guide))
                startActivity(intent)
            }
        })

        findViewById<LinearLayout>(R.id.ll_xiaomi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@BackgroundProtectionActivity, WebViewActivity::class.java)
                if (getString(R.string.lang).equals("cn")) {
                    intent.putExtra("url", "http://api.vendor.example/article/21")
                } else {
                    intent.putExtra("url", "http://api.vendor.example/article/13")
                }
                intent.putExtra("title", getString(R.string.protection_guide))
                startActivity(intent)
            }
        })

        findViewById<LinearLayout>(R.id.ll_oppo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@BackgroundProtectionActivity, WebViewActivity::class.java)
                if (getString(R.string.lang).equals("cn")) {
                    intent.putExtra("url", "http://api.vendor.example/article/20")
                } else {
                    intent.putExtra("url", "http://api.vendor.example/article/14")
                }
                intent.putExtra("title", getString(R.string.protection_guide))
                startActivity(intent)
            }
        })

        findViewById<LinearLayout>(R.id.ll_vivo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@BackgroundProtectionActivity, WebViewActivity::class.java)
                if (getString(R.string.lang).equals("cn")) {
                    intent.putExtra("url", "http://api.vendor.example/article/19")
                } else {
                    intent.putExtra("url", "http://api.vendor.example/article/15")
                }
                intent.putExtra("title", getString(R.string.protection_guide))
                startActivity(intent)
            }
        })

        // Follows the same pattern as the rows above, pairing article 18 for "cn" with article 16
        // otherwise.
        findViewById<LinearLayout>(R.id.ll_other).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@BackgroundProtectionActivity, WebViewActivity::class.java)
                if (getString(R.string.lang).equals("cn")) {
                    intent.putExtra("url", "http://api.vendor.example/article/18")
                } else {
                    intent.putExtra("url", "http://api.vendor.example/article/16")
                }
                intent.putExtra("title", getString(R.string.protection_guide))
                startActivity(intent)
            }
        })
    }
}
