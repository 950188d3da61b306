/*
 * Serializable data class for an item with image, url and type strings.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class itemsBut(
    var image: String,
    var url:String,
    var type: String
) : Serializable
