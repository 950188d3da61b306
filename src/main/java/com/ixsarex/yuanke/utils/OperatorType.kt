/*
 * Names the mobile carriers the app tells apart, plus UNKNOWN.
 */
package com.ixsarex.yuanke.utils

/**
 * 运营商
 */
enum class OperatorType {
  ChinaMobile, ChinaUnicom, ChinaTelecom, UNKNOWN
}
