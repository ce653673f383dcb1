/*
 * Three wear states, each pairing a code with a text label for display.
 */
package com.example.androidemptyproject.data.tackle

/** 损耗 / 磨损等级（label 供 UI 直接渲染） */
enum class WearLevel(val code: String, val label: String) {
  HEALTHY("healthy", "状态良好"),
  ATTENTION("attention", "建议检查"),
  CRITICAL("critical", "急需换线/检修")
}
