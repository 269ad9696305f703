/*
 * Lists a watch's electronic cards for the device address passed in the intent, opens an editor to
 * add or change one, and deletes one after a long press and confirmation. getAllCard first fills
 * the list from the JSON cached under "card_<address>". When a connection exists, it then reads
 * the device's card count and saved ids and fetches each card in turn through queryCard. The
 * result goes to cardInfoCallBack, which redraws the list and rewrites the cache. limit, set from
 * that count, bounds the id chosen for a new card.
 */
package com.ct.watch.activitys.device

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONObject
import com.crrepa.ble.conn.bean.CRPElectronicCardInfo
import com.ct.bluetooth.R
import com.ct.bluetooth.activitys.BaseActivity
import com.ct.bluetooth.utils.SpUtil
import com.ct.bluetooth.utils.ToastUtil
import com.ct.watch.utils.DeviceConnectManager
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import kotlinx.android.synthetic.main.watch_activity_card.*
import java.util.stream.Collectors

class CardActivity : BaseActivity() {

    /**
     * Created on the first initList call and reused afterwards; its data is what the delete dialog
     * and the free-id search read.
     */
    private var mCardAdapter: CardAdapter? = null
    /**
     * Set only while a device query runs and null otherwise, so dismissLoading can be called more
     * than once.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Device address from the intent, also used as the cache key suffix and the
     * DeviceConnectManager lookup key.
     */
    private var address: String? = null

    override fun initViewsAndEvents(savedInstanceState: Bundle?) {
        setUseFullScreenMode(true)

        address = intent.getStringExtra("address")
        btn_upload.setOnClickListener {

            // first free card slot below the device limit
            var card_id = -1
            // Ids already in use, or an empty list before the adapter exists. With limit 3 and ids
            // [0, 2] the loop picks 1; with [0, 1, 2] card_id stays -1 and the toast below names
            // the limit.
            var cIds = mCardAdapter?.data?.stream()?.map { it.id }?.collect(Collectors.toList())
                    ?: mutableListOf<Int>()
            for (i in 0 until limit) {

                if (!cIds.contains(i)) {
                    card_id = i
                    break
                }
            }
            if (card_id == -1) {
                ToastUtil.show(String.format(getString(R.string.card_max_add), limit.toString()))
                return@setOnClickListener
            }
            // New card with the free id, a default title and an empty third value, sent to the
            // editor as JSON with request code 200.
            val info = CRPElectronicCardInfo(card_id, getString(R.string.my_card), "")
            val editCardActivity = Intent(this, EditCardActivity::class.java)

            editCardActivity.putExtra("address", address)
            editCardActivity.putExtra("cardInfo", JSONObject.toJSONString(info))
            startActivityForResult(editCardActivity, 200)
        }

        getAllCard(address)
    }


    /**
     * Shows the empty view or the list depending on size. The first call builds the adapter,
     * vertical layout and click handlers; later calls only swap the data.
     */
    fun initList(cardInfos: MutableList<CRPElectronicCardInfo>) {
        if (cardInfos.isEmpty()) {
            mRecyclerView.visibility = View.GONE
            ll_empty.visibility = View.VISIBLE
        } else {
            mRecyclerView.visibility = View.VISIBLE
            ll_empty.visibility = View.GONE
        }
        if (mCardAdapter == null) {
            mCardAdapter = CardAdapter(cardInfos)
            val linearLayoutManager = LinearLayoutManager(mContext)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            mRecyclerView.layoutManager = linearLayoutManager
            mRecyclerView.adapter = mCardAdapter
            // A tap opens the editor with the tapped card serialized to JSON.
            mCardAdapter?.setOnItemClickListener { adapter, view, position ->
                val editCardActivity = Intent(this, EditCardActivity::class.java)

                editCardActivity.putExtra("address", address)
                editCardActivity.putExtra(
                    "cardInfo",
                    JSONObject.toJSONString(mCardAdapter?.getItem(position))
                )
                startActivityForResult(editCardActivity, 200)
            }
            // Returning true marks the long press as handled.
            mCardAdapter!!.setOnItemLongClickListener { adapter, view, position ->
                val info = adapter.data[position] as CRPElectronicCardInfo
                showDelDialog(info.id, position)
                true
            }
        } else {
            mCardAdapter?.setNewData(cardInfos)
        }

    }

    private fun showDelDialog(cardId: Int, position: Int) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.delete_card))
        builder.setMessage(getString(R.string.sure_delete))
        // On confirm, the card is deleted on the device if a connection exists, then removed from
        // the list, and the cache is rewritten from the remaining cards, so list and cache change
        // even without a connection.
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            val crpBleConnection = DeviceConnectManager.getInstance().get(address!!)
            crpBleConnection?.deleteElectronicCard(cardId)
            mCardAdapter?.remove(position)
            SpUtil.getInstance().setStringValue(
                "card_$address", JSONObject.toJSONString(
                    mCardAdapter?.data
                )
            )
            if (mCardAdapter!!.data.isEmpty()) {
                mRecyclerView.visibility = View.GONE
                ll_empty.visibility = View.VISIBLE
            } else {
                mRecyclerView.visibility = View.VISIBLE
                ll_empty.visibility = View.GONE
            }
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    // queries the cards one after another and hands the full list to the callback
    private fun queryCard(
        cardInfos: MutableList<CRPElectronicCardInfo>,
        idList: MutableList<Int>,
        index: Int,
        callback: OnCardInfoCallBack
    ) {
        val crpBleConnection = DeviceConnectManager.getInstance().get(address!!)
        crpBleConnection?.queryElectronicCard(idList[index]
        ) { cardInfo ->
            cardInfos.add(cardInfo!!)
            // Trace: ids [4, 7] query 4 at index 0, recurse to index 1 and query 7; since 1 >= 1,
            // the callback gets both cards. idList must not be empty, which getAllCard checks
            // first.
            if (index >= idList.size - 1) {
                callback.getCardList(cardInfos)
            } else {
                queryCard(
                    cardInfos,
                    idList,
                    index + 1,
                    callback
                )
            }
        }

    }

    private val cardInfoCallBack: OnCardInfoCallBack by lazy {
        object : OnCardInfoCallBack {
            override fun getCardList(cardInfos: MutableList<CRPElectronicCardInfo>) {
                // List and dialog changes are posted to the view's queue, while the cache write
                // runs directly in the callback.
                mRecyclerView.post {
                    dismissLoading()
                    initList(cardInfos)
                }
                SpUtil.getInstance().setStringValue("card_$address", JSONObject.toJSONString(cardInfos))
            }
        }
    }

    /**
     * Number of card slots; it stays 1 until a device count arrives, so without a connection only
     * id 0 can be chosen.
     */
    private var limit = 1

    // shows the cached cards first, then refreshes them from the connected device
    private fun getAllCard(address: String?) {

        val cardStr = SpUtil.getInstance().getStringValue("card_$address")
        // Cached entries are parsed as ElectronicCardInfo and then mapped to the device type; a
        // missing or empty string gives an empty list.
        val cards = if (TextUtils.isEmpty(cardStr)) mutableListOf<ElectronicCardInfo>() else JSONObject.parseArray(
            cardStr,
            ElectronicCardInfo::class.java
        )
        val crpElectronicCardInfos = cards.stream()
            .map { CRPElectronicCardInfo(it.id, it.title, it.url) }
            .collect(Collectors.toList())
        initList(crpElectronicCardInfos)
        // Without a connection only the cached list is shown, and no loading dialog opens.
        if (DeviceConnectManager.getInstance().get(address!!) == null) {
            return
        }

        showLoading()
        val crpBleConnection = DeviceConnectManager.getInstance().get(address)
        crpBleConnection?.queryElectronicCardCount {
            Log.i("cardActivity", "p0.count:" + it!!.count)
            limit = it.count
            // With no saved ids, loading ends without touching the list or the cache.
            if (!it.savedIdList.isEmpty()) {
                val cardInfos = mutableListOf<CRPElectronicCardInfo>()
                queryCard(
                    cardInfos,
                    it.savedIdList,
                    0,
                    cardInfoCallBack
                )
            } else {
                dismissLoading()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the cards when the result code is 200.
        if (resultCode == 200) {
            getAllCard(address)
        }
    }

    private fun showLoading() {
        loadingDialog = LoadingDialog(this)

        // Back presses are intercepted while the dialog shows.
        loadingDialog?.setInterceptBack(true)
        loadingDialog?.setLoadingText("loading...")?.show()
    }

    internal fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog?.close()
            loadingDialog = null
        }
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.watch_activity_card
    }

    /**
     * Holder that the cached JSON is parsed into; only id, title and url are read back.
     */
    class ElectronicCardInfo {
        var id = 0
        var title: String? = null
        var url: String? = null
    }

    /**
     * Receives the complete list once queryCard has fetched the last id.
     */
    interface OnCardInfoCallBack {

        fun getCardList(cardInfos: MutableList<CRPElectronicCardInfo>)
    }
}
