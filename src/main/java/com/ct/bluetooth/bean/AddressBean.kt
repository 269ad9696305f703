/*
 * Holds one address record as plain strings, all defaulting to empty, where fault marks the
 * default address.
 */
package com.ct.bluetooth.bean

class AddressBean {
    var id: String="";
    var user_id: String="";
    var fault: String="";//是否为默认地址 1是 0否
    var name: String="";
    var phone: String="";
    var province: String="";
    var city: String="";
    var area: String="";
    var address: String="";
    var createtime: String="";
    var updatetime: String="";
    var deletetime: String="";
}
