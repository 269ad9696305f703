/*
 * Holds one music entry as String fields that start empty, with only the favorites flag kept as an
 * Int.
 */
package com.ct.bluetooth.bean

import com.alibaba.fastjson.annotation.JSONField

class MusicBean {
    var id = ""
    var music_type_id = ""
    var music_id = ""
    var image = ""
    var title = ""
    var label = ""
    var author = ""
    var num = ""
    var music = ""
    var is_recommend = ""
    var is_hot = ""
    var weigh = ""
    var createtime = ""
    var updatetime = ""
    var deletetime = ""

    /**
     * Bound to the JSON key is_favorites; -1 remains when the parsed JSON lacks that key.
     */
    @JSONField(name = "is_favorites")
    var favorites = -1
}
