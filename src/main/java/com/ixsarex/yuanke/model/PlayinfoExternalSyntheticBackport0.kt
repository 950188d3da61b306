/*
 * An empty class with no members, so it carries no state or behaviour.
 */
package com.ixsarex.yuanke.model

class PlayinfoExternalSyntheticBackport0 {
}
