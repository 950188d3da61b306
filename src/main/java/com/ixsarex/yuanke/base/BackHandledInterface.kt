/*
 * Lets a host receive the fragment that is currently selected.
 */
package com.ixsarex.yuanke.base

interface BackHandledInterface {
    fun setSelectedFragment(selectedFragment: BaseFragment)
}
