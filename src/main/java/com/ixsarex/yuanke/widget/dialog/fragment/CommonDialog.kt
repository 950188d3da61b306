/*
 * Reusable dialog fragment set up by chained setters. The layout resource id is returned from
 * setUpLayoutId, and view binding is passed on to a ViewConvertListener.
 */
package com.ixsarex.yuanke.widget.dialog.fragment

/** Dialog whose layout and view setup are given by the caller. */
class CommonDialog : BaseDialogFragment() {
    private var layoutId = 0
    private var convertListener: ViewConvertListener? = null

    fun setLayoutId(layoutId: Int): CommonDialog {
        this.layoutId = layoutId
        return this
    }

    fun setConvertListener(listener: ViewConvertListener): CommonDialog {
        convertListener = listener
        return this
    }

    /**
     * Returns 0 if setLayoutId was never called.
     */
    override fun setUpLayoutId(): Int = layoutId

    override fun convertView(holder: ViewHolder, baseDialogFragment: BaseDialogFragment) {
        // With no listener set, view conversion is skipped.
        convertListener?.convertView(holder, baseDialogFragment)
    }

    companion object {
        @JvmStatic
        fun newInstance(): CommonDialog = CommonDialog()
    }
}
