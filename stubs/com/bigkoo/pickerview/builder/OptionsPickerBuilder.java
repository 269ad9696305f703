// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: only the
// members this app calls. Collects the look of an options picker and builds it.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    public final Context context;
    public final OnOptionsSelectListener listener;
    public String titleText = "";
    public String submitText = "OK";
    public String cancelText = "Cancel";
    public int titleColor = 0xFF000000;
    public int titleSizeSp = 18;
    public boolean outSideCancelable = true;
    public int textColorCenter = 0xFF2A2A2A;
    public int contentTextSizeSp = 18;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String text) {
        titleText = text;
        return this;
    }

    public OptionsPickerBuilder setSubmitText(String text) {
        submitText = text;
        return this;
    }

    public OptionsPickerBuilder setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public OptionsPickerBuilder setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public OptionsPickerBuilder setTitleSize(int sp) {
        titleSizeSp = sp;
        return this;
    }

    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        outSideCancelable = cancelable;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        textColorCenter = color;
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int sp) {
        contentTextSizeSp = sp;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
