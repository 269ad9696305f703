/*
 * Hosts a bottom tab bar whose buttons swap fragments inside R.id.framelayout, except the third,
 * which opens a web page. A tab switch first runs hideFrag, then changeTextColor to reset and
 * highlight one tab. It then runs a second transaction that adds the tab's fragment on first use
 * or shows the kept instance afterwards. Fragments are created lazily and kept in fields, so later
 * switches reuse them. mCurrentFragment records the last fragment tab for onRestart.
 */
package com.ct.bluetooth.activitys

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ct.bluetooth.R
import com.ct.bluetooth.fragments.Fragment1
import com.ct.bluetooth.fragments.Fragment2
import com.ct.bluetooth.fragments.Fragment4
import com.ct.bluetooth.utils.QuickAppManager

class MainActivity : BaseActivity() {

    lateinit var mServiceIntent: Intent
    var firstPressedTime: Long = 0
    var mFragment1: Fragment1? = null
    var mFragment2: Fragment2? = null
    var mFragment3: Fragment2? = null
    var mFragment4: Fragment4? = null
    /**
     * Holds 1, 2 or 4 after a switch; the browser tab never sets it, so it keeps the previous
     * tab's value.
     */
    var mCurrentFragment: Int = 1

    companion object {
        /**
         * With a null context nothing is started, since startActivity runs only through the safe
         * call.
         */
        fun forward(context: Context?) {
            val intent = Intent(context, MainActivity::class.java)
            context?.startActivity(intent)
        }
    }

    /**
     * Starts on the home tab, adding its fragment and highlighting index 0, before full-screen
     * mode is turned on.
     */
    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        QuickAppManager.getInstance().clearToTop()
        changetoFragment1()
        useFullScreenMode = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getContentViewLayoutID() = R.layout.activity_main

    /**
     * Resets all four tabs to grey text and their unselected icons.
     */
    fun initTextColre() {
        findViewById<TextView>(R.id.tv_1).setTextColor(Color.parseColor("#AFAFAF"))
        findViewById<TextView>(R.id.tv_3).setTextColor(Color.parseColor("#AFAFAF"))
        findViewById<TextView>(R.id.tv_4).setTextColor(Color.parseColor("#AFAFAF"))
        findViewById<TextView>(R.id.tv_2).setTextColor(Color.parseColor("#AFAFAF"))
        findViewById<ImageView>(R.id.img_1).setImageDrawable(resources.getDrawable(R.mipmap.ic_home_1))
        findViewById<ImageView>(R.id.img_2).setImageDrawable(resources.getDrawable(R.drawable.ic_home_2))
        findViewById<ImageView>(R.id.img_3).setImageDrawable(resources.getDrawable(R.mipmap.ic_home_3))
        findViewById<ImageView>(R.id.img_4).setImageDrawable(resources.getDrawable(R.mipmap.ic_home_4))
    }

    /**
     * Position is zero-based, unlike mCurrentFragment: changeTextColor(2) greys every tab, then
     * darkens tv_3 and shows ic_home_sel_3. A value outside 0..3 leaves every tab unselected.
     */
    fun changeTextColor(position:Int){
       this.initTextColre()
        when(position){
            0->{
                findViewById<TextView>(R.id.tv_1).setTextColor(Color.parseColor("#333333"))
                findViewById<ImageView>(R.id.img_1).setImageDrawable(resources.getDrawable(R.mipmap.ic_home_sel_1))
            }
            1->{
                findViewById<TextView>(R.id.tv_2).setTextColor(Color.parseColor("#333333"))
                findViewById<ImageView>(R.id.img_2).setImageDrawable(resources.getDrawable(R.drawable.ic_home_sel_2))
            }
            2->{
                findViewById<TextView>(R.id.tv_3).setTextColor(Color.parseColor("#333333"))
                findViewById<ImageView>(R.id.img_3).setImageDrawable(resources.getDrawable(R.mipmap.ic_home_sel_3))
            }
            3->{
                findViewById<TextView>(R.id.tv_4).setTextColor(Color.parseColor("#333333"))
                findViewById<ImageView>(R.id.img_4).setImageDrawable(resources.getDrawable(R.mipmap.ic_home_sel_4))
            }
        }
    }



    /**
     * Ids other than the four tab buttons fall through and do nothing.
     */
    fun changeFragment(v:View) {
        when (v.id) {
            R.id.home_rb1 -> changetoFragment1()
            R.id.home_rb2 -> changetoFragment2()
            R.id.home_rb3 ->changetoFragment3()
            R.id.home_rb4 -> changetoFragment4()
        }
    }


    /**
     * Commits its own transaction, queued ahead of the show or add each caller commits right
     * after, so only the chosen fragment stays visible. Fragments never created or not yet added
     * are skipped.
     */
    fun hideFrag() {
        val ft = supportFragmentManager.beginTransaction()
        if (mFragment1 != null && mFragment1!!.isAdded) {
            ft.hide(mFragment1!!)
        }
        if (mFragment2 != null && mFragment2!!.isAdded) {
            ft.hide(mFragment2!!)
        }
        if (mFragment3 != null && mFragment3!!.isAdded) {
            ft.hide(mFragment3!!)
        }
        if (mFragment4 != null && mFragment4!!.isAdded) {
            ft.hide(mFragment4!!)
        }
        ft.commit()
    }


    fun changetoFragment1() {
        hideFrag()
        changeTextColor(0)
        val ft = supportFragmentManager.beginTransaction()
        // mCurrentFragment follows the chosen tab, on its first add as on a later show.
        mCurrentFragment = 1
        if (mFragment1 == null) {
            mFragment1 = Fragment1()
            ft.add(R.id.framelayout, mFragment1!!).commit()
        } else {
            ft.show(mFragment1!!).commit()
            // Set only on a re-show, not on the first add.
            mFragment1!!.userVisibleHint = true
        }
    }

    /**
     * Only the home fragment is re-flagged visible on return, and only when it was the current
     * tab.
     */
    override fun onRestart() {
        super.onRestart()

        if (mCurrentFragment == 1) {
            if (mFragment1 != null) {
                mFragment1!!.userVisibleHint = true
            }
        }
    }

    // The second tab shows the music tab, Fragment2
    fun  changetoFragment2() {
        hideFrag()
        changeTextColor(1)
        val ft = supportFragmentManager.beginTransaction()
        mCurrentFragment = 2
        // The Fragment2 instance lives in mFragment3, which hideFrag also hides.
        if (mFragment3 == null) {
            mFragment3 = Fragment2()
            ft.add(R.id.framelayout, mFragment3!!).commit()
        } else {
            ft.show(mFragment3!!).commit()
        }
    }

    /**
     * Reads the device-wide locale, not the app's own configuration, and returns just the language
     * code, e.g. "en".
     */
    fun getLanguage():String{
       return Resources.getSystem().configuration.locale.language
    }

    // Opens the shop page in a browser, chosen by system language
    fun changetoFragment3() {
       // Any language other than the two matched codes falls back to the same page as "en".
       val url = when(getLanguage()){
           "en"-> "http://m.shop.example"
           "zh"-> "https://shop.m.taobao.com/shop/shop_index.htm?sellerId=SELLER_ID&shopId=SHOP_ID&inShopPageId=PAGE_ID&pathInfo=shop/index2"
            else-> "http://m.shop.example"
        }
        // No hideFrag or highlight change runs here, so the previous tab stays shown and selected.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun  changetoFragment4() {
        hideFrag()
        changeTextColor(3)
        val ft = supportFragmentManager.beginTransaction()
        mCurrentFragment = 4
        if (mFragment4 == null) {
            mFragment4 = Fragment4()
            ft.add(R.id.framelayout, mFragment4!!).commit()
        } else {
            ft.show(mFragment4!!).commit()
        }
    }

    /**
     * Sends the whole task to the background instead of finishing the activity.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }
}
