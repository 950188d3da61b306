package com.ixsarex.yuanke.model

import java.io.Serializable

/**
 * Activity image buttons, laid out line_each per line.
 */
data class BtnActImg(var line_each: Int,
                  var items: List<itemsBut>

) : Serializable
