/*
 * Holds one row of the letter-indexed city list: its Chinese and English names, the pinyin, the
 * row kind the multi-type adapter reads, city and province IDs, and the auto-location flag.
 */
package com.ct.watch.activitys.my;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class LetterIndexModel implements MultiItemEntity {
    public String name;
    public String enName;

    public String pinyin;
    public int itemType;

    public String CityID;
    public String ProID;

    public boolean isChecked;

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof LetterIndexModel)) {
            return false;
        }
        return this.name.equals(((LetterIndexModel)obj).name)&&this.pinyin.equals(((LetterIndexModel)obj).pinyin);
    }
}
