/*
 * Binds a city-picker list with three row kinds, each mapped to its own layout: a top row showing
 * the current city with a search box and an auto-location toggle, letter header rows, and city
 * rows. `convert` picks the branch from the item's type and shows either the Chinese or the
 * English name depending on whether the `lang` string resource equals "zh". A text watcher handed
 * in through `setTextWatcher` is attached to the top row's search field. Clicks on the toggle and
 * the current-city text are reported through the adapter's child-click callback.
 */
package com.ct.watch.activitys.my;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ct.bluetooth.R;

public class LetterIndexAdapter extends BaseMultiItemQuickAdapter<LetterIndexModel, BaseViewHolder> {

    public static int ITEM_TYPE_INDEX = 0;
    public static int ITEM_TYPE_HEADER = 1;
    public static int ITEM_TYPE_CONTENT = 2;

    private TextWatcher mTextWatcher;

    public LetterIndexAdapter() {
        // Passes no initial list, so rows come only from data set on the adapter later.
        super(null);
        // These type values must match what `LetterIndexModel.itemType` holds, or the row gets no
        // registered layout.
        addItemType(ITEM_TYPE_INDEX, R.layout.activity_current_city_list_header);
        addItemType(ITEM_TYPE_HEADER, R.layout.activity_current_city_item_letter_index);
        addItemType(ITEM_TYPE_CONTENT, R.layout.activity_current_city_item_letter);
    }

    public TextWatcher getTextWatcher() {
        return mTextWatcher;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    @Override
    protected void convert(BaseViewHolder helper, LetterIndexModel item) {
        // The language is read from resources on every bind, so a locale change shows up once rows
        // rebind.
        String lang = mContext.getResources().getString(R.string.lang);
        if (item.getItemType() == ITEM_TYPE_INDEX) {
            // An empty current name leaves the text blank instead of showing the label and colon
            // with nothing after it.
            if (TextUtils.isEmpty(item.name)) {
                helper.setText(R.id.tv_current, "");
            } else {
                // For example, with `lang` "zh" the row shows the `current` label, a full-width
                // colon and `name`; any other language shows `enName` after the same label.
                if (lang.equals("zh")){
                    helper.setText(R.id.tv_current, mContext.getResources().getString(R.string.current) + "：" + item.name);
                }else {
                    helper.setText(R.id.tv_current, mContext.getResources().getString(R.string.current) + "：" + item.enName);
                }
            }
            EditText editText = helper.getView(R.id.et_search);
            // The watcher is attached only if it was set before this row binds, and only once however
            // often the row binds.
            if (mTextWatcher != null) {
                editText.removeTextChangedListener(mTextWatcher);
                editText.addTextChangedListener(mTextWatcher);
            }
            // The toggle's selected state mirrors `isChecked` on each bind, so recycled rows do
            // not keep a stale state.
            helper.getView(R.id.cb_auto_location).setSelected(item.isChecked);
            helper.addOnClickListener(R.id.cb_auto_location, R.id.tv_current);
        } else if (item.getItemType() == ITEM_TYPE_HEADER) {
            // Letter header rows always show `name`, whatever the language.
            helper.setText(R.id.tvName, item.name);
        } else {
            if (lang.equals("zh")){
                helper.setText(R.id.tvName, item.name);
            }else {
                helper.setText(R.id.tvName, item.enName);
            }
        }
    }

}
