/*
 * Builds a label from the name and this tag's hash string only on the first toString.
 */
package io.bidmachine.util

class Tag(private val name: String) {

    private val lazyString = lazy {
        name + " @" + SystemServices.getHashString(this)
    }

    override fun toString() = lazyString.value

}
