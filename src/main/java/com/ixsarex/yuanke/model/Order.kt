/*
 * Holds a payment flag and an order id; it is Serializable, so whole instances can be passed
 * through Java serialization.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class Order(
    var is_pay: Int,
    var order_id: String
) : Serializable
