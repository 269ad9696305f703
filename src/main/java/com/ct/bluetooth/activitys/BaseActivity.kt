/*
 * Holds the shared base for the app's screens: window and status-bar setup, a back button, and a
 * playlist popup with a mini-player fed by the server's playlist. onCreate sets the subclass
 * layout, then builds the popup and mini-player, then calls the subclass setup, so the base views
 * must exist in every layout the base looks up. The playlist is kept as raw JSON in mBaseData,
 * with mCurrentMusic as the index into it. playNext, playAfter and showPopuOrder re-parse that
 * JSON on each call. playlist, playdel and playalldel refresh or clear it from the server.
 */
package com.ct.bluetooth.activitys

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.ct.bluetooth.Glid.ImgLoader
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.music.PlayInfoActivity
import com.ct.bluetooth.adapters.PlayAdapter
import com.ct.bluetooth.bean.MusicBean
import com.ct.bluetooth.http.HttpCallback
import com.ct.bluetooth.http.HttpClient
import com.ct.bluetooth.http.HttpUrl
import com.ct.bluetooth.utils.DialogUtils
import com.ct.bluetooth.utils.DpUtil
import com.ct.bluetooth.utils.MediaUtil
import com.ct.bluetooth.utils.QuickAppManager
import com.ct.bluetooth.utils.ScreenDimenUtil
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil

import java.util.Random

abstract class BaseActivity : AppCompatActivity() {
    var mContext: Activity? = null
    private var img_add: ImageView? = null
    /**
     * Full-screen flag read at the end of onCreate, after initViewsAndEvents, so a subclass can
     * set it there. useFullScreenMode and setUseFullScreenMode write this same boolean; their JVM
     * names are changed so that neither clashes with this property's own setter name.
     */
    var isUseFullScreenMode = false
    @set:JvmName("setFullScreenMode")
    var useFullScreenMode by this::isUseFullScreenMode
    @JvmName("applyFullScreenMode")
    fun setUseFullScreenMode(use: Boolean) { isUseFullScreenMode = use }
    /**
     * Set only when playlist gets a non-empty response, so reading it before that throws.
     */
    lateinit var mBaseParseArray: JSONArray
    /**
     * Index into the list parsed from mBaseData; playlist resets it to 0 or to the entry matching
     * the saved MUSIC_ID.
     */
    var mCurrentMusic = 0
    /**
     * Raw JSON of the last playlist response. Empty means there is no list, and playNext,
     * playAfter, showPopuOrder and the mini-player tap then do nothing.
     */
    var mBaseData: String = ""
    lateinit var mBaseAdapter: PlayAdapter
    lateinit var mBasePopuOrder: PopupWindow
    var music: String = ""
    lateinit var ImageView_play_state: ImageView
    lateinit var tv_play_state: TextView
    lateinit var mContentContainer: FrameLayout
    private var pauseFlag: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setAndroidNativeLightStatusBar asks for layout-fullscreen, so content draws under the
        // status bar until the insets are handled near the end of onCreate.
        mContext = this
        setAndroidNativeLightStatusBar(true)
        // A builder with no detections enabled, so this installs an empty VM policy and replaces
        // any VM policy set before.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        // Must run before initBasePlayer, which looks up views in this layout.
        setContentView(getContentViewLayoutID())
        initBasePlayer()
        findViewById<ImageView>(R.id.iv_back)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
        }
        // Runs after the base player is built, so subclasses can use mBaseAdapter, mBasePopuOrder
        // and the play-state views.
        initViewsAndEvents(savedInstanceState)
        QuickAppManager.getInstance().addActivity(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val root = ((findViewById(android.R.id.content)) as ViewGroup).getChildAt(0)
            // With the normal mode, the layout root gets system-window padding and stays clear of
            // the status bar. In full-screen mode, or when there is no root, the status bar is
            // made transparent (colour 0) so content shows under it.
            if (root != null && !isUseFullScreenMode) {
                root.fitsSystemWindows = true
            } else {
                setStatusBar()
            }
        }
    }

    /**
     * The playlist popup: the list with a delete per row, the play mode and clear-all.
     */
    private fun initBasePlayer() {
        mContentContainer = findViewById(android.R.id.content)
        val popuView = layoutInflater.inflate(R.layout.popu_play_list, null)
        mBaseAdapter = PlayAdapter(mutableListOf())
        // A child click on a row deletes that row's id on the server; playdel then reloads the
        // list.
        mBaseAdapter.setOnItemChildClickListener { _, _, position -> playdel(mBaseAdapter.data[position].id) }
        val recyclerView = popuView.findViewById<RecyclerView>(R.id.rv_popu_play)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mBaseAdapter
        ImageView_play_state = popuView.findViewById(R.id.img_popu_play_state)
        tv_play_state = popuView.findViewById(R.id.tv_popu_play_state)
        popuView.findViewById<View>(R.id.ll_popu_play_state).setOnClickListener {
            // Cycles the play mode one step per tap, wrapping after three modes, and then redraws
            // the icon and label.
            MediaUtil.mPlayState = (MediaUtil.mPlayState + 1) % 3
            initPlayState()
        }
        popuView.findViewById<View>(R.id.tv_popu_clear).setOnClickListener { showDialog() }
        mBasePopuOrder = DialogUtils.initPopuWindow(popuView)
        initPlayState()
        // The mini-player, on screens that show it: the playlist's current track (the app's first
        // load also puts it in the player); a tap opens the player screen.
        val mini = findViewById<View>(R.id.baseimg) ?: return
        val open = View.OnClickListener {
            if (!TextUtils.isEmpty(mBaseData)) {
                PlayInfoActivity.forward(this, SpUtil.getInstance().getStringValue(SpUtil.MUSIC_ID))
            }
        }
        mini.setOnClickListener(open)
        // Looked up without a null check, so any layout that has baseimg must also have
        // tv_base_title.
        findViewById<View>(R.id.tv_base_title).setOnClickListener(open)
        // Loads the list without opening the popup. The player is created only while
        // MediaUtil.isFirst is still set.
        playlist(false, MediaUtil.isFirst)
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Picks an index other than the current one by retrying until the random draw differs.
     * Example: 3 entries, current 1; a draw of 1 retries, a draw of 2 sets mCurrentMusic to 2.
     * With one entry it just sets 0.
     */
    fun randomMusic(parseArray: List<Any>) {
        // 只有一首时没有其它曲目可选
        if (parseArray.size == 1) {
            mCurrentMusic = 0
            return
        }
        val random: Random = Random()
        //生成数组随机索引
        val nextInt = random.nextInt(parseArray.size)
        if (nextInt == mCurrentMusic) {
            randomMusic(parseArray)
        } else {
            mCurrentMusic = nextInt
        }
    }

    fun playNext() {
        if (TextUtils.isEmpty(mBaseData)) {
            return
        }
        // Re-parsed on each call, so it follows the latest mBaseData from playlist or playalldel.
        val parseArray = JSON.parseArray(mBaseData, MusicBean::class.java)
        try {
            if (MediaUtil.mPlayState == MediaUtil.PLAY_RANDOM) {
                randomMusic(parseArray)
            } else {
                // Moves forward first and reads after. Going past the last entry throws inside the
                // try, shows the no_songs toast and puts the index back on the last entry.
                mCurrentMusic++
            }
            // The saved MUSIC_ID and the track come from the parsed list. Title and image come
            // from the adapter's list, which matches it only while the adapter holds the same data
            // as mBaseData.
            SpUtil.getInstance().setStringValue(SpUtil.MUSIC_ID, parseArray!!.get(
                    mCurrentMusic).music_id)
            MediaUtil.nextPlay(parseArray!!.get(mCurrentMusic).music)
            findViewById<TextView>(R.id.tv_base_title).text = mBaseAdapter!!.data.get(
                    mCurrentMusic).title
            ImgLoader.display(mContext, mBaseAdapter!!.data.get(mCurrentMusic).image,
                    findViewById(R.id.baseimg));
        } catch (e: Exception) {
            mCurrentMusic = minOf(mCurrentMusic, parseArray.size - 1)
            ToastUtil.show(getString(R.string.no_songs))
        }
    }

    /**
     * Steps back one track, or picks a random one in random mode, and updates the saved id, the
     * player, the title and the image the same way playNext does.
     */
    fun playAfter() {
        // At index 0 it returns at once in every mode, so the decrement below never drops under 0.
        if (mCurrentMusic == 0) {
            return
        }
        if (TextUtils.isEmpty(mBaseData)) {
            return
        }
        val parseArray = JSON.parseArray(mBaseData, MusicBean::class.java)
        try {
            if (MediaUtil.mPlayState == MediaUtil.PLAY_RANDOM) {
                randomMusic(parseArray)
            } else {
                mCurrentMusic--
            }
            SpUtil.getInstance().setStringValue(SpUtil.MUSIC_ID, parseArray!!.get(
                    mCurrentMusic).music_id)
            MediaUtil.nextPlay(parseArray!!.get(mCurrentMusic).music)
            findViewById<TextView>(R.id.tv_base_title).text = mBaseAdapter!!.data.get(
                    mCurrentMusic).title
            ImgLoader.display(mContext, mBaseAdapter!!.data.get(mCurrentMusic).image,
                    findViewById(R.id.baseimg));
        } catch (e: Exception) {
            ToastUtil.show(getString(R.string.no_songs))
        }
    }


    /**
     * Shows the icon and label of the current MediaUtil.mPlayState. On the player screen it also
     * refreshes that screen's own play-state view.
     */
    fun initPlayState() {
        if (MediaUtil.mPlayState == MediaUtil.PLAY_IN_ORDER) {
            ImageView_play_state.setImageResource(R.mipmap.ic_shunxu)
            tv_play_state.setText(R.string.sequential_playback)

        }
        if (MediaUtil.mPlayState == MediaUtil.PLAY_SINGLE) {
            ImageView_play_state.setImageResource(R.mipmap.ic_danqu)
            tv_play_state.setText(R.string.single_playback)
        }
        if (MediaUtil.mPlayState == MediaUtil.PLAY_RANDOM) {
            ImageView_play_state.setImageResource(R.mipmap.ic_suiji);
            tv_play_state.setText(R.string.shuffle)
        }
        if (mContext is PlayInfoActivity) {
            (mContext as PlayInfoActivity).initImgPlayState()
        }
    }

    //Dialog对话框
    fun showDialog() {
        val builder = AlertDialog.Builder(this)
        //设置标题
        builder.setTitle(R.string.tips)
        //设置内容
        builder.setMessage(R.string.clear_playlist)
        //设置确定按钮
        builder.setPositiveButton(R.string.ok,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                        playalldel()
                    }
                })
        //设置取消按钮
        builder.setNegativeButton(R.string.cancel,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                    }
                })
        builder.create().show()
    }


    /**
     * Sends the entry id to HttpUrl.playdel. On success it shows the server message and reloads
     * the list with the popup closed, which also resets the index, title and image.
     */
    fun playdel(id: String) {
        val map: MutableMap<Any, Any> = mutableMapOf()
        map["id"] = id

        HttpClient.getInstance().postUpJson(
                HttpUrl.playdel, map, "playdel")
                .execute(object : HttpCallback(this) {
                    override fun onSuccess(code: Int, msg: String, data: String) {
                        ToastUtil.show(msg)
                        playlist(false)
                    }

                    override fun onRequestFailed(exception: Throwable) {
                        ToastUtil.show(exception.message)
                    }
                })
    }


    /**
     * Fills the popup from the current mBaseData and shows it anchored to the first child of the
     * content container.
     */
    fun showPopuOrder() {
        if (TextUtils.isEmpty(mBaseData)) {
            return
        }
        val parseArray = JSON.parseArray(mBaseData, MusicBean::class.java)
        mBaseAdapter!!.setNewData(parseArray)
        val view: View = mContentContainer.getChildAt(0)
        DialogUtils.showPopu(mBasePopuOrder, view, true)
    }

    /**
     * Loads the playlist from the server. Without a saved TOKEN no request is sent. isShow opens
     * the popup after loading; isFist also hands the chosen track to MediaUtil.create.
     */
    fun playlist(isShow: Boolean, isFist: Boolean = false) {
        if (TextUtils.isEmpty(SpUtil.getInstance().getStringValue(SpUtil.TOKEN))) {
            return
        }
        val map: MutableMap<Any, Any> = mutableMapOf()
        HttpClient.getInstance().postUpJson(
                HttpUrl.playlist, map, "playlist")
                .execute(object : HttpCallback(this, isFist) {
                    override fun onSuccess(code: Int, msg: String, data: String) {
                        // Stored before the empty check, so an empty response also clears the list
                        // the other methods read.
                        mBaseData = data
                        if (isShow) {
                            // Runs before the adapter update below, and showPopuOrder fills the
                            // adapter from mBaseData itself.
                            showPopuOrder()
                        }
                        if (TextUtils.isEmpty(data)) {
                            return
                        }
                        mBaseParseArray = JSON.parseArray(data)
                        val parseArray = JSON.parseArray(data, MusicBean::class.java)
                        mBaseAdapter!!.setNewData(parseArray)
                        findViewById<TextView>(R.id.tv_base_title).text = parseArray.get(
                                0).title
                        var music = parseArray.get(0).music
                        mCurrentMusic = 0
                        ImgLoader.display(mContext, parseArray.get(0).image,
                                findViewById(R.id.baseimg));
                        // Index 0 is the default index, title and track. A saved MUSIC_ID that
                        // matches an entry moves mCurrentMusic, title, image and music to that
                        // entry, so the last played track resumes.
                        val spMusicId = SpUtil.getInstance().getStringValue(SpUtil.MUSIC_ID)
                        if (!TextUtils.isEmpty(spMusicId)) {
                            //循环列表，判断当前musicid是否存在，存在则赋值
                            for (i in parseArray.indices) {
                                if (parseArray.get(i).music_id.equals(spMusicId)) {
                                    mCurrentMusic = i
                                    findViewById<TextView>(R.id.tv_base_title).text = parseArray.get(
                                            i).title
                                    music = parseArray.get(i).music
                                    ImgLoader.display(mContext, parseArray.get(i).image,
                                            findViewById(R.id.baseimg));
                                    SpUtil.getInstance().setStringValue(SpUtil.MUSIC_ID, parseArray.get(
                                            i).music_id)
                                    break
                                }
                            }
                        } else {
                            // With no saved id, the first entry's id is saved, so the next load
                            // and the mini-player tap use it.
                            SpUtil.getInstance().setStringValue(SpUtil.MUSIC_ID, parseArray.get(
                                    0).music_id)
                        }
                        // Only the first load creates the player, and it clears MediaUtil.isFirst
                        // so that later loads of this or other screens do not create it again.
                        if (isFist) {
                            MediaUtil.isFirst = false
                            MediaUtil.create(music)
                        }
                    }

                    override fun onRequestFailed(exception: Throwable) {
                        ToastUtil.show(exception.message)
                    }
                })
    }

    /**
     * Layout given to setContentView in onCreate. It may include iv_back, baseimg and
     * tv_base_title for the base features.
     */
    abstract fun getContentViewLayoutID(): Int
    /**
     * Subclass setup, called after the base player is built and before the window insets are
     * handled.
     */
    abstract fun initViewsAndEvents(savedInstanceState: Bundle?)

    /**
     * Clears the playlist on the server. On success it empties mBaseData and the adapter, closes
     * the popup, shows no_songs as the title and blanks MUSIC_ID, so the next playlist load saves
     * the first entry's id again.
     */
    fun playalldel() {
        val map: MutableMap<Any, Any> = mutableMapOf()
        HttpClient.getInstance().postUpJson(
                HttpUrl.playalldel, map, "playalldel")
                .execute(object : HttpCallback(this) {
                    override fun onSuccess(code: Int, msg: String, data: String) {
                        mBaseData = ""
                        mBaseAdapter!!.setNewData(ArrayList())
                        mBasePopuOrder.dismiss()
                        findViewById<TextView>(R.id.tv_base_title).text = getString(
                                R.string.no_songs)
                        SpUtil.getInstance().setStringValue(SpUtil.MUSIC_ID, "")
                    }

                    override fun onRequestFailed(exception: Throwable) {
                        ToastUtil.show(exception.message)
                    }
                })

    }

    /**
     * With true the status bar icons turn dark and the layout extends under the bar. With false
     * the layout still extends under the bar and stable insets are added, but the dark-icon flag
     * is cleared.
     */
    fun setAndroidNativeLightStatusBar(dark: Boolean) {
        val decor = window.decorView
        if (dark) {
            decor.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or //状态栏字体颜色变成深色,适配安卓6.0状态栏字体颜色
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            decor.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    /**
     * Clearing the translucent flag and asking the window to draw the system bar background lets
     * setStatusBarColor take effect. The default 0 is a fully transparent colour.
     */
    fun setStatusBar(color: Int = 0) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色，支持设置透明
            window.setStatusBarColor(color);
        }
    }

    /**
     * Shows the image at file_path in a dialog the size of the screen, with a transparent
     * background; a tap on the image cancels it.
     */
    fun bigImg(file_path: String) {
        val dialog: Dialog = Dialog(this)
        val imageView = ImageView(this)
        dialog.setContentView(imageView)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // setContentView has already put the view in the dialog's frame, which is where these
        // layout params come from.
        val params: FrameLayout.LayoutParams =
                imageView.getLayoutParams() as FrameLayout.LayoutParams
        params.width = ScreenDimenUtil.getScreenWdith()
        params.height = ScreenDimenUtil.getScreenHeight()
        imageView.setLayoutParams(params)
        ImgLoader.displayAvatar(mContext, file_path, imageView)
        //点击图片消失
        dialog.show();
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })
    }

    /**
     * Same action as the iv_back tap wired in onCreate.
     */
    fun backClick(v: View) {
        onBackPressed()
    }

    /**
     * Gives the receiver a rounded solid background and returns it, so calls can be chained.
     * cornerRadius is in dp and is turned into pixels with DpUtil. Colour 0 gives a transparent
     * fill.
     */
    fun View.setRoundRectBg(color: Int = 0, cornerRadius: Int = 10): View {
        val srcDrawable = GradientDrawable()
        srcDrawable.setColor(color)
        srcDrawable.cornerRadius = DpUtil.dp2px(this@BaseActivity, cornerRadius).toFloat()
        this.background = srcDrawable
        return this
    }

    /**
     * 打开本应用的系统详情设置页面
     */
    fun getAppDetailSettingIntent(context: Context) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
        }
        startActivity(intent)
    }

    /**
     * Splits ms into day, hour, minute and second by repeated subtraction and returns only "mm:ss
     * " with a trailing space. The minutes are what is left after whole hours. Example: 125000 ms
     * gives 2 minutes and 5 seconds, so the result is "02:05 ". 3725000 ms gives "02:05 " as well,
     * because the hour is dropped.
     */
    fun formatTime(ms: Long): String {
        val ss = 1000
        val mi = ss * 60
        val hh = mi * 60
        val dd = hh * 24

        val day = ms / dd
        val hour = (ms - day * dd) / hh
        val minute = (ms - day * dd - hour * hh) / mi
        val second = (ms - day * dd - hour * hh - minute * mi) / ss
        val milliSecond: Long = ms - day * dd - hour * hh - minute * mi - second * ss
        // Each part gets a leading '0' when it is below 10, so single digits show as two.
        var strDay =
                (if (day < 10) '0'.toString() else "") + day
        var strHour =
                (if (hour < 10) '0'.toString() else "") + hour
        var strMinute =
                (if (minute < 10) '0'.toString() else "") + minute
        var strSecond =
                (if (second < 10) '0'.toString() else "") + second
        var strMilliSecond =
                (if (milliSecond < 10) '0'.toString() else "") + milliSecond
        strMilliSecond =
                (if (milliSecond < 100) '0'.toString() else "") + strMilliSecond;
        return "$strMinute:$strSecond "
    }
}
