/*
 * Binds recommended tracks whose data is stored as JSON in each item's music field, and lets each
 * row add its track to the play list or toggle it as a favorite. convert picks the parsed track,
 * fills the row, and sets up two click handlers that call playadd or recommendlist. Both methods
 * send the track id as music_id in a JSON POST and show a toast with either the server message or
 * the failure message. After playadd succeeds, the hosting activity is asked to reload its play
 * list.
 */
package com.ct.bluetooth.adapters

import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.bean.JsonBean
import com.ct.bluetooth.bean.MusicBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.ToastUtil
import com.lzy.okgo.request.PostRequest
import java.util.HashMap

class RecommendlistAdapter(datas: List<MusicBean>) :
    BaseQuickAdapter<MusicBean, BaseViewHolder>(R.layout.adapter_recommendlist, datas) {

    override fun convert(helper: BaseViewHolder, item: MusicBean) {
        var music:MusicBean =item
        // item.music holds a MusicBean as JSON. If parsing throws, the outer item is used, so
        // later edits apply to whichever object was chosen (a parsed copy is written back).
        try {
            music = JSON.parseObject(item.music, MusicBean::class.java)
        } catch (e: Exception) {
            music = item
        }
        helper.setText(R.id.tv_title, music.title)
        helper.setText(R.id.tv_label, music.label)
        helper.setText(R.id.tv_num, music.num)
        val favorites = music.favorites
        // Only a favorites value of exactly 0 counts as not favorited; any other number shows the
        // red star.
        if(favorites==0){
            helper.setImageResource(R.id.iv_star,R.mipmap.ic_gray_star)
        }else{
            helper.setImageResource(R.id.iv_star,R.mipmap.ic_red_star)
        }
        ImgLoader.displayRoundImageView(mContext, music.image, helper.getView(R.id.img),10)
        // The click handlers capture the chosen track object, so the id they send is that object's
        // id, not necessarily the outer item's.
        helper.getView<LinearLayout>(R.id.ll_music_play).setOnClickListener{
            playadd(music.id)
        }
        // The star image and the local flag change immediately on tap, without waiting for the
        // server's reply.
        helper.getView<ImageView>(R.id.iv_star).setOnClickListener{
            if(music.favorites==0){
                music.favorites=1
                helper.setImageResource(R.id.iv_star,R.mipmap.ic_red_star)
                recommendlist(music.id,HttpUrl.favoritesadd)
            }else{
                music.favorites=0
                helper.setImageResource(R.id.iv_star,R.mipmap.ic_gray_star)
                recommendlist(music.id,HttpUrl.favoritesdel)
            }
            // A rebind parses item.music again, so the parsed copy's new state goes back into it.
            if (music !== item) item.music = JSON.toJSONString(music)
        }
    }



    /**
     * Posts music_id to the given url, which the star handler sets to favoritesadd or
     * favoritesdel. On success it toasts the server's msg, and on failure it toasts the exception
     * message.
     */
    fun recommendlist(music_id: String, url: String){
        val map = HashMap<String, Any>()
        map.put("music_id", music_id)
        val post: PostRequest<JsonBean> = HttpClient.getInstance().postUpJson(url, map, "recommendlist")
        post.execute(object : HttpCallback(mContext) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                ToastUtil.show(msg)
            }

            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }
        })
    }

    /**
     * Adds the track on the server and, on success, casts mContext to BaseActivity to call
     * playlist(false). The adapter must therefore be created with a BaseActivity context.
     */
    fun playadd( music_id: String){
        val map = HashMap<String, Any>()
        map.put("music_id", music_id)
        val post: PostRequest<JsonBean> = HttpClient.getInstance()
            .postUpJson(HttpUrl.playadd, map, "playadd")
        post.execute(object : HttpCallback(mContext) {
            override fun onSuccess(code: Int, msg: String, data: String) {
                ToastUtil.show(msg)
                (mContext as BaseActivity).playlist(false)
            }

            override fun onRequestFailed(exception: Throwable) {
                ToastUtil.show(exception.message)
            }
        })
    }

}
