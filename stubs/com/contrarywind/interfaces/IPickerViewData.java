// Stand-in for Android-PickerView (com.contrarywind / com.bigkoo.pickerview), which no registry here
// serves: only the members this app calls. An item that gives its own text for the picker.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
