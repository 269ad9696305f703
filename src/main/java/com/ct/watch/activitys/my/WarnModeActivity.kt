/*
 * Edits a four-bit warning mode with one checkbox per bit. The incoming mode extra sets the boxes,
 * and Back returns the boxes as a new mode under result code 200.
 */
package com.ct.watch.activitys.my

import android.content.Intent
import android.os.Bundle

import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import kotlinx.android.synthetic.main.watch_activity_warn_mode.*

class WarnModeActivity:BaseActivity() {
    public override fun initViewsAndEvents(savedInstanceState : Bundle?) {
        setUseFullScreenMode(true)
        var mode =intent.getIntExtra("mode",0)
        // Bits are taken from highest to lowest. For example, 13 checks cb_3 and leaves 5, then
        // checks cb_2 and leaves 1, then checks cb_0.
        if (mode>=8){
            cb_3.setChecked(true)
            mode-=8
        }
        if (mode>=4){
            cb_2.setChecked(true)
            mode-=4
        }
        if (mode>=2){
            cb_1.setChecked(true)
            mode-=2
        }
        if (mode>=1){
            cb_0.setChecked(true)
        }
        ll_0.setOnClickListener{ cb_0.setChecked(!cb_0.isChecked) }
        ll_1.setOnClickListener{ cb_1.setChecked(!cb_1.isChecked) }
        ll_2.setOnClickListener{ cb_2.setChecked(!cb_2.isChecked) }
        ll_3.setOnClickListener{ cb_3.setChecked(!cb_3.isChecked) }
    }

    override  fun getContentViewLayoutID(): Int{
        return R.layout.watch_activity_warn_mode
    }
    // Returns the result and finishes in place of the default back handling. With cb_3 and cb_0
    // checked, the result is 8 + 1 = 9.
    override  fun onBackPressed(){
        var mode= 0
        if (cb_0.isChecked)
            mode+=1
        if (cb_1.isChecked)
            mode+=2
        if (cb_2.isChecked)
            mode+=4
        if (cb_3.isChecked)
            mode+=8
        val intent = Intent()
        intent.putExtra("mode", mode)
        setResult(200, intent)
        finish()
    }
}
