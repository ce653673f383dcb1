/*
 * Three ratio warning levels that evaluateWarning returns, each with a code and display label.
 */
package com.example.androidemptyproject.data.tackle

/** 线组配比安全预警等级 */
enum class WarningLevel(val code: String, val label: String) {
  SAFE("safe", "配比均衡 · 保主丢子"),
  CAUTION("caution", "配比预警 · 注意微调"),
  DANGER("danger", "高危配比 · 切线风险")
}
