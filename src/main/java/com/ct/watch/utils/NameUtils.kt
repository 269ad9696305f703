/*
 * Keeps the cities the weather can be set for as one JSON array in a string; nothing here parses
 * it, so each reader decodes the text itself.
 */
package com.ct.watch.utils

/** The cities the weather can be set for: name, weather city id and province. */
object NameUtils {
    /**
     * A raw string that is not trimmed, so the indentation stays in the text as JSON whitespace;
     * every entry has the keys name, CityID and ProID.
     */
    val cityJson = """[
        {"name":"北京","CityID":"101010100","ProID":"北京"},
        {"name":"上海","CityID":"101020100","ProID":"上海"},
        {"name":"天津","CityID":"101030100","ProID":"天津"},
        {"name":"重庆","CityID":"101040100","ProID":"重庆"},
        {"name":"广州","CityID":"101280101","ProID":"广东"},
        {"name":"深圳","CityID":"101280601","ProID":"广东"},
        {"name":"杭州","CityID":"101210101","ProID":"浙江"},
        {"name":"南京","CityID":"101190101","ProID":"江苏"},
        {"name":"武汉","CityID":"101200101","ProID":"湖北"},
        {"name":"成都","CityID":"101270101","ProID":"四川"},
        {"name":"西安","CityID":"101110101","ProID":"陕西"}
    ]"""
}
