/*
 * Pairs a path with a url; both default to empty strings.
 */
package com.ct.bluetooth.bean

class UploadBean(var path: String = "", var url: String = "") {
}
