/*
 * Has the same two fields as Order, but as a plain class it gets no generated equals, copy or
 * toString.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

class QueryPay(
    var is_pay: Int,
    var order_id: String

) : Serializable
