/*
 * Holds one entry's id, title and content as strings, each starting empty.
 */
package com.ct.bluetooth.bean

class ProblemBean {
    var id = ""
    var title = ""
    var content = ""
}
