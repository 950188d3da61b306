/*
 * Single-method callback that fills a dialog's views through its holder.
 */
package com.ixsarex.yuanke.widget.dialog.fragment

fun interface ViewConvertListener {
    fun convertView(holder: ViewHolder, dialog: BaseDialogFragment)
}
