/*
 * Holds one family member entry; user_id defaults to 0, strings to empty.
 */
package com.ct.bluetooth.bean

class FamilyBean {
    var user_id: Int=0;
    var id: String="";
    var account: String="";
    var title: String="";
    var isSel = false;
}
