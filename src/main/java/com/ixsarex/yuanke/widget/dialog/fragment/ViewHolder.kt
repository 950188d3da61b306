/*
 * Wraps a dialog's root view and caches child lookups by id. Each id is searched with findViewById
 * once per holder, and later calls reuse the stored view. Every setter resolves its view through
 * getView.
 */
package com.ixsarex.yuanke.widget.dialog.fragment

import android.util.SparseArray
import android.view.View
import android.widget.TextView

class ViewHolder private constructor(private val convertView : View) {

    companion object{
        fun create(view: View) : ViewHolder{
            return ViewHolder(view)
        }
    }

    /**
     * Keys are view ids, values the found child views.
     */
    private val views : SparseArray<View> = SparseArray()

    fun <T : View> getView(viewId : Int) : T{
        val view = views[viewId] ?: convertView.findViewById<T>(viewId).also { views.put(viewId , it) }
        // The cast is unchecked, so the caller's T must match the view's real class.
        return view as T
    }

    fun setText(viewId : Int , text : String){
        getView<TextView>(viewId).text = text
    }

    fun setTextColor(viewId : Int , colorId : Int){
        // The value is passed to setTextColor as a color value, not resolved as a resource.
        getView<TextView>(viewId).setTextColor(colorId)
    }

    fun setBackgroundResource(viewId : Int , resId : Int){
        getView<View>(viewId).setBackgroundResource(resId)
    }

    fun setBackgroundColor(viewId : Int , colorId : Int){
        getView<View>(viewId).setBackgroundColor(colorId)
    }

    fun setOnClickListener(viewId : Int , listener: View.OnClickListener){
        getView<View>(viewId).setOnClickListener(listener)
    }
}
