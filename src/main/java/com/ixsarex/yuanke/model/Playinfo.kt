/*
 * Data holder for one playable item: an id, its text, an audio reference and a Long duration.
 */
package com.ixsarex.yuanke.model

data class Playinfo(
    var item_id: String,
    var item_txt: String,
    var item_mp3: String,
    var item_duration:Long
) {
}
