/*
 * Serves as a base for dialog fragments whose subclasses supply a layout id and fill the inflated
 * view through a ViewHolder. onCreate reads the layout id, and onCreateView inflates it and hands
 * a holder and this fragment to convertView. The chainable setters only store size, margin,
 * gravity, dim, animation and cancel options in fields. initParams writes these into the dialog
 * window in onStart, so options set before the dialog starts apply to that showing. dismiss hides
 * the soft keyboard first.
 */
package com.ixsarex.yuanke.widget.dialog.fragment

import android.content.Context.INPUT_METHOD_SERVICE
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ixsarex.yuanke.utils.DensityUtils
import com.renrolin.cloudrecitation.R
import me.jessyan.autosize.internal.CancelAdapt

abstract class BaseDialogFragment : DialogFragment(), CancelAdapt {

    /**
     * Margin in dp on each side, used only when mWidth is 0.
     */
    private var mMargin = 0

    /**
     * Width in dp; 0 means screen width minus both margins.
     */
    private var mWidth = 0

    /**
     * Height in dp; 0 means wrap content.
     */
    private var mHeight = 0

    /**
     * Copied to isCancelable in onStart, so by default the dialog cannot be cancelled.
     */
    private var mOutCancel = false
    protected var mLayoutResId = 0
    private var mGravity = Gravity.CENTER

    private var mDimAmount = 0f
    private var mAnimStyle = 0

    abstract fun convertView(holder: ViewHolder, baseDialogFragment: BaseDialogFragment)
    abstract fun setUpLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate so the style is set before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog)
        // Read once here so onCreateView can inflate it.
        mLayoutResId = setUpLayoutId()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(mLayoutResId, container, false)
        // The subclass binds its views before the view is returned.
        ViewHolder.create(view).also { convertView(it , this) }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onStart() {
        super.onStart()
        initParams()
    }

    private fun initParams() {
        val window = dialog?.window
        window?.let {
            val wLayoutParams = it.attributes
            wLayoutParams.dimAmount = mDimAmount
            // Width rule: with a 1080 px screen, mMargin 16 and 3 px per dp, each margin is 48 px
            // and the width is 1080 - 96 = 984 px; a nonzero mWidth is converted from dp directly.
            wLayoutParams.gravity = mGravity
            //size
            if (mWidth == 0) wLayoutParams.width = DensityUtils.getScreenW(requireContext()) - DensityUtils.dp2px(requireContext() , mMargin) * 2 else wLayoutParams.width = DensityUtils.dp2px(
                requireContext(), mWidth)
            if (mHeight == 0) wLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT else wLayoutParams.height = DensityUtils.dp2px(requireContext() , mHeight)
            //animation
            if (mAnimStyle != 0) {
                it.setWindowAnimations(mAnimStyle)
            }
            // Assigning the attributes back is what makes the window apply the changes.
            it.attributes = wLayoutParams
        }

        this.isCancelable = mOutCancel
    }

    /**
     * Each setter returns this so calls can be chained before show.
     */
    fun setDimAmout(dimAmount : Float) : BaseDialogFragment{
        mDimAmount = dimAmount
        return this
    }

    fun setGravity(gravity : Int) : BaseDialogFragment{
        mGravity = gravity
        return this
    }

    override fun dismiss() {
        // Runs before super.dismiss, while the dialog and its focused view still exist.
        hideInput()
        super.dismiss()
    }

    internal fun hideInput() {
        val imm = requireContext().getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when some view in the dialog has focus, whose window token
        // is used.
        if (imm.isActive) {
            if (dialog!!.currentFocus != null) imm.hideSoftInputFromWindow(
                dialog!!.currentFocus!!.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    fun setSize(width : Int , height : Int) : BaseDialogFragment{
        this.mWidth = width
        this.mHeight = height
        return this
    }

    fun setMargin(margin : Int) : BaseDialogFragment{
        this.mMargin = margin
        return this
    }

    fun setAnimStyle(animStyle : Int) : BaseDialogFragment{
        this.mAnimStyle = animStyle
        return this
    }
    
    fun setOutCancel(outCancel: Boolean) : BaseDialogFragment{
        this.mOutCancel = outCancel
        return this
    }

    fun show(manager : FragmentManager) : BaseDialogFragment{
        // The current time as tag gives each show call its own tag.
        super.show(manager , System.currentTimeMillis().toString())
        return this
    }
}
