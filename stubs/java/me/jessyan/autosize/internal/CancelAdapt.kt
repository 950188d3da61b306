// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry serves: marks screens left unscaled.
package me.jessyan.autosize.internal

interface CancelAdapt
