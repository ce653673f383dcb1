/*
 * Turns a fish, its weight, the obstacle, the season and the rod action into a load in kg. It then
 * picks the thinnest sub line, no thicker than 5.0#, whose knotted strength covers that load with
 * a margin, and a thicker main line whose strength ratio fits the cut band. calculate drives every
 * step: user-chosen line numbers replace the picks, and the warning and float range are worked out
 * from the numbers actually used. recommendFromWizard maps three string keys onto an input and
 * calls calculate. The only shared data is the read-only strength table, used by the lookups, the
 * line stepping and the selection.
 */
package com.example.androidemptyproject.data.tackle

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 线组强度计算引擎（Kotlin object）。
 *
 * ## 算法
 * - 目标抗力（千克） = 鱼种拉力系数 × 目标个体重（kg，已 clamp）× 障碍系数 × 季节系数 / 调性卸力效率
 * - 子线规格 = 线号表中**首个**强度 ≥ 1.15 × 抗力 / 结系系数 的线号，
 *   且子线线号不超过 5.0#；无满足者时取该范围内最粗的子线
 * - 主线规格 = 比子线粗、切线比落入 0.55～0.75 且最接近 0.65 的线号；
 *   无满足者时取比子线粗且切线比最接近 0.65 的线号；仍无则取表中最粗线号
 * - 安全裕度（百分比） = (子线强度×结系系数 − 抗力) / 抗力 × 100
 * - 切线保护比 = 子线强度 / 主线强度，理想落 0.55～0.75
 * - 配比预警按用户实际选取的主/子线评估
 *
 * ## 锦纶线号-拉力列表（kg）
 * 0.4#≈0.85kg, 0.6#≈1.25kg, 0.8#≈1.75kg, 1.0#≈2.25kg, 1.2#≈2.75kg, 1.5#≈3.40kg,
 * 2.0#≈4.30kg, 2.5#≈5.30kg, 3.0#≈6.20kg, 3.5#≈7.10kg, 4.0#≈8.10kg, 5.0#≈9.80kg,
 * 6.0#≈11.50kg, 8.0#≈14.50kg
 */
object TackleStrengthEngine {

  /** 结系强度系数 */
  const val KNOT_FACTOR = 0.78

  /** 切线保护比理想区间下限 / 上限 */
  const val MIN_CUT_RATIO = 0.55
  const val MAX_CUT_RATIO = 0.75

  /** 锦纶线号拉力表（线号 to kg，升序） */
  val LINE_STRENGTH_TABLE: List<Pair<Double, Double>> = listOf(
    0.4 to 0.85,
    0.6 to 1.25,
    0.8 to 1.75,
    1.0 to 2.25,
    1.2 to 2.75,
    1.5 to 3.40,
    2.0 to 4.30,
    2.5 to 5.30,
    3.0 to 6.20,
    3.5 to 7.10,
    4.0 to 8.10,
    5.0 to 9.80,
    6.0 to 11.50,
    8.0 to 14.50
  )

  /**
   * Line numbers in table order, ascending; stepLineNo moves through these indices.
   */
  val AVAILABLE_LINE_NUMBERS: List<Double> = LINE_STRENGTH_TABLE.map { it.first }

  /** 线号 → 锦纶强力（kg）· 表内精确匹配优先，其余线性插值 */
  fun nylonStrengthKg(lineNo: Double): Double {
    // A match within 0.001 returns the table value directly, e.g. 1.0 gives 2.25.
    val hit = LINE_STRENGTH_TABLE.firstOrNull { abs(it.first - lineNo) < 1e-3 }
    if (hit != null) return hit.second
    val first = LINE_STRENGTH_TABLE.first()
    val last = LINE_STRENGTH_TABLE.last()
    // Values outside the table clamp to the end strengths, e.g. 0.2 gives 0.85 and 10.0 gives
    // 14.5.
    if (lineNo <= first.first) return first.second
    if (lineNo >= last.first) return last.second
    for (i in 0 until LINE_STRENGTH_TABLE.size - 1) {
      val (lo, sLo) = LINE_STRENGTH_TABLE[i]
      val (hi, sHi) = LINE_STRENGTH_TABLE[i + 1]
      if (lineNo in lo..hi) {
        // Example: 1.1 lies between 1.0 and 1.2, so t = 0.5 and the strength is 2.25 + 0.5 × 0.50
        // = 2.50.
        val t = (lineNo - lo) / (hi - lo)
        return sLo + t * (sHi - sLo)
      }
    }
    // Reached only when no segment contains the value, such as NaN, which then yields the thickest
    // strength.
    return last.second
  }

  /** 在可用线号序列上"步进"N（delta>0 往粗走，delta<0 往细走），未知线号从首档起算 */
  fun stepLineNo(current: Double, deltaIndex: Int): Double {
    // An unmatched current gives -1, which is raised to 0, so stepping starts from 0.4#. Example:
    // step(1.0, 2) goes from index 3 to 5, giving 1.5#; step(8.0, 1) stays at 8.0#.
    val cur = AVAILABLE_LINE_NUMBERS.indexOfFirst { abs(it - current) < 1e-3 }.coerceAtLeast(0)
    val idx = (cur + deltaIndex).coerceIn(0, AVAILABLE_LINE_NUMBERS.lastIndex)
    return AVAILABLE_LINE_NUMBERS[idx]
  }

  /**
   * The order matters: the load is clamped and derived first, then the picks, then any custom
   * override, then the metrics and warning. The metrics and warning use the actual line numbers,
   * while the system picks are kept separately.
   */
  fun calculate(input: TackleInput): TackleRecommendation {
    // 目标鱼重限制在 0.2kg ~ 15kg
    val weightKg = input.targetWeightKg.coerceIn(MIN_WEIGHT_KG, MAX_WEIGHT_KG)
    val baseLoad =
      (input.species.impactFactor * weightKg * input.obstacle.factor * input.seasonActivity.factor) /
        input.rodAction.dragEfficiency

    // Example: a load of 2.0 needs 2.0 × 1.15 / 0.78 ≈ 2.95, so the first entry at or above that
    // is 1.5# (3.40).
    val requiredStrength = 1.15 * baseLoad / KNOT_FACTOR  // 1.15 为 15% 安全余量

    // 子线锚点：线号不超过 5.0# 的范围内首个强度 >= 所需强度的线号；均不满足则取该范围内最粗的线号
    val subCutoffIdx = LINE_STRENGTH_TABLE.indexOfFirst { it.first >= 5.0 }.coerceAtLeast(0)
    val subCandidates = LINE_STRENGTH_TABLE.subList(0, subCutoffIdx + 1)
    // Loads needing more than 9.80 fall back to 5.0#, and the margin then comes out low or
    // negative.
    val subPair = subCandidates.firstOrNull { it.second >= requiredStrength } ?: subCandidates.last()
    // 主线：按切线比从子线反推的系统建议主线
    val recMain = selectRecommendedMain(subPair)

    val customMainNo = input.customMainLineNo
    val customSubNo = input.customSubLineNo
    // Custom numbers are used as given even when they are not table entries; their strengths are
    // then interpolated.
    val mainNo = customMainNo ?: recMain.first
    val subNo = customSubNo ?: subPair.first

    val mainStr = nylonStrengthKg(mainNo)
    val subStr = nylonStrengthKg(subNo)

    // The margin is measured against the raw load, not the required strength. Example: 1.5# gives
    // 3.40 × 0.78 = 2.652 against a load of 2.0, so the margin is 32.6, rounded to 33%. It is then
    // clamped to -99..250.
    val safetyPct = (((subStr * KNOT_FACTOR) - baseLoad) / baseLoad * 100).roundToInt().coerceIn(-99, 250)
    // The clamp keeps the ratio, and the warning text built from it, within 0.05..5.0.
    val cutRatio = (subStr / mainStr).coerceIn(0.05, 5.0)

    // 用户是否自定义了主/子线（任一偏离系统建议之差 > 0.001 即视为自定义）
    val wasCustomized =
      (customMainNo != null && abs(customMainNo - recMain.first) > 1e-3) ||
        (customSubNo != null && abs(customSubNo - subPair.first) > 1e-3)

    // 预警基于用户实际选取的主/子线线号（customX ?? recommendedX）
    val (warningLevel, warningMsg) = evaluateWarning(
      safetyPct = safetyPct,
      cutRatio = cutRatio,
      actualMainNo = mainNo,
      actualSubNo = subNo,
      recSubNo = subPair.first
    )

    // The recommended fields carry the actual, possibly custom, numbers, while the system fields
    // keep the engine's own picks.
    return TackleRecommendation(
      mainLineNo = mainNo,
      subLineNo = subNo,
      mainStrengthKg = round2(mainStr),
      subStrengthKg = round2(subStr),
      peakDemandKg = round2(baseLoad),
      safetyMarginPct = safetyPct,
      cutProtectionRatio = round2(cutRatio),
      hookSpec = recommendHook(input.species, weightKg, input.seasonActivity),
      floatLeadRangeG = recommendFloatLead(mainNo, input.obstacle, input.seasonActivity),
      warningLevel = warningLevel,
      warningMessage = warningMsg,
      recommendedMainLineNo = recMain.first,
      recommendedSubLineNo = subPair.first,
      isCustomOverride = wasCustomized
    )
  }

  /**
   * 主线选择：在比子线粗的线号中，优先取切线比（子线拉力/主线拉力）落在 [0.55, 0.75] 且最接近 0.65 的；
   * 无则取比子线粗的线号中切线比最接近 0.65 的；仍无则取表中最粗线号。
   */
  private fun selectRecommendedMain(subPair: Pair<Double, Double>): Pair<Double, Double> {
    // Example: for a 1.5# sub (3.40), 2.0# gives 0.79 and 3.0# gives 0.548, both outside the band;
    // only 2.5# (0.64) passes, so 2.5# is chosen.
    val idealMains = LINE_STRENGTH_TABLE.filter {
      it.first > subPair.first && MIN_CUT_RATIO <= subPair.second / it.second && subPair.second / it.second <= MAX_CUT_RATIO
    }
    if (idealMains.isNotEmpty()) {
      return idealMains.minByOrNull { abs(subPair.second / it.second - 0.65) } ?: idealMains.first()
    }
    // 理想区间内无候选：在比子线粗的线号中取切线比最接近 0.65 的
    val thickerMains = LINE_STRENGTH_TABLE.filter { it.first > subPair.first }
    if (thickerMains.isNotEmpty()) {
      return thickerMains.minByOrNull { abs(subPair.second / it.second - 0.65) } ?: thickerMains.last()
    }
    // Used only when no entry is thicker than the sub.
    return LINE_STRENGTH_TABLE.last()
  }

  // ---- 私有辅助 ----

  private fun evaluateWarning(
    safetyPct: Int,
    cutRatio: Double,
    actualMainNo: Double,
    actualSubNo: Double,
    recSubNo: Double
  ): Pair<WarningLevel, String> {
    // 切线比过大或子线不细于主线：高危
    if (cutRatio > 0.85 || actualSubNo >= actualMainNo) return WarningLevel.DANGER to
      "子线/主线比达 ${"%.2f".format(cutRatio)}，挂底或爆冲易连主线带漂一起切！"
    // Checks run in order and the first match wins. Reaching this line means the ratio is at most
    // 0.85 and the sub is thinner than the main; a margin below 5 is danger.
    if (safetyPct < 5) return WarningLevel.DANGER to
      "当前子线 ${actualSubNo}# 过细（安全裕度 $safetyPct%），中鱼极易秒切子线，建议升至 ${recSubNo}# 以上。"
    // Margins from 5 to 19 are caution, whatever the ratio.
    if (safetyPct < 20) return WarningLevel.CAUTION to
      "安全裕度偏紧（$safetyPct%），硬竿或遇障碍时需控鱼卸力，建议上调一档子线。"
    // 切线比 = 子线拉力/主线拉力
    if (cutRatio < MIN_CUT_RATIO) return WarningLevel.CAUTION to
      "主线 ${actualMainNo}# 相对子线偏粗（切线比 ${"%.2f".format(cutRatio)}），牺牲抛投与切水灵敏度。"
    // Here the ratio lies above 0.75 but no higher than 0.85.
    if (cutRatio > MAX_CUT_RATIO) return WarningLevel.CAUTION to
      "子线拉力接近主线（切线比 ${"%.2f".format(cutRatio)}），保主丢子裕度不足，建议主线加粗一档。"
    // Heavy overbuild is flagged only once the margin and ratio checks have all passed.
    if (safetyPct > 125) return WarningLevel.CAUTION to
      "线组明显偏粗（裕度 $safetyPct%），轻口鱼吃饵易挡口，可适当降线提敏。"
    // SAFE therefore means a margin of 20 to 125 and a ratio within 0.55 to 0.75.
    return WarningLevel.SAFE to
      "安全裕度 $safetyPct% · 切线保护比 ${"%.2f".format(cutRatio)}（处于 $MIN_CUT_RATIO~$MAX_CUT_RATIO 理想保主丢子区间）"
  }

  /**
   * The weight passed in is already clamped. The hook number is the species base plus the weight
   * step plus the season step, kept within 2..13; e.g. 2.0 kg in summer adds 2.
   */
  private fun recommendHook(species: FishSpecies, weightKg: Double, season: SeasonActivity): String {
    // 按鱼体重分档上调钩号
    val sizeAdj = when {
      weightKg < 0.6 -> 0
      weightKg < 1.5 -> 1
      weightKg < 3.5 -> 2
      weightKg < 7.0 -> 3
      else -> 4
    }
    val seasonAdj = if (season == SeasonActivity.WINTER_SPRING) -1 else 0   // 冬春季减一号
    val hookNo = (species.defaultHookBase + sizeAdj + seasonAdj).coerceIn(2, 13)
    return "${species.hookFamily} ${hookNo}号"
  }

  /**
   * Example: main 2.5#, HEAVY_SNAG, summer gives 2.9 + 0.6 + 0.2 − 0.3 = 3.4 and an upper value of
   * 4.1, so "3.4~4.1g".
   */
  private fun recommendFloatLead(mainLineNo: Double, obstacle: ObstacleLevel, season: SeasonActivity): String {
    val base = when {
      mainLineNo <= 0.8 -> 0.9
      mainLineNo <= 1.2 -> 1.4
      mainLineNo <= 2.0 -> 2.1
      mainLineNo <= 3.0 -> 2.9
      mainLineNo <= 4.0 -> 3.8
      else -> 4.8
    }
    val addLead = when (obstacle) {
      ObstacleLevel.OPEN -> 0.0
      ObstacleLevel.LIGHT_WEED -> 0.3
      ObstacleLevel.HEAVY_SNAG -> 0.6
    }
    val seasonAdj = if (season == SeasonActivity.WINTER_SPRING) -0.2 else 0.2
    val floatLo = (base + addLead + seasonAdj - 0.3).coerceAtLeast(0.6)
    // 0.7 + lo always exceeds 0.4 + lo, so the range is always 0.7 g wide.
    val floatHi = (0.7 + floatLo).coerceAtLeast(0.4 + floatLo)
    val fmt = { v: Double -> "%.1f".format(v) }
    return "${fmt(floatLo)}~${fmt(floatHi)}g"
  }

  /**
   * Rounds to two decimals; roundToInt sends .5 ties toward positive infinity.
   */
  private fun round2(v: Double): Double = (v * 100).roundToInt() / 100.0

  /** 目标鱼重 clamp 上限（kg） */
  const val MAX_WEIGHT_KG = 15.0

  /** 目标鱼重 clamp 下限（kg） */
  const val MIN_WEIGHT_KG = 0.2

  /**
   * 快速配置向导：把向导选项映射为计算输入并调用 [calculate]。
   *
   * 输入：鱼体大小（small/medium/large）× 水域（pond/river/其它）× 钓法（lure/其它）。
   * 输出：(线组推荐结果, 竿与线组描述文案)。
   */
  fun recommendFromWizard(
    fishSizeKey: String,
    waterKey: String,
    methodKey: String
  ): Pair<TackleRecommendation, String> {
    // 鱼体大小 → 目标鱼种 + 代表性重量（kg）
    val (species, targetWeight) = when (fishSizeKey) {
      "small" -> FishSpecies.CRUCIAN to 0.5
      "large" -> FishSpecies.CARP to 5.0
      else -> FishSpecies.CARP to 2.0
    }
    // 水域 → 障碍等级
    val obstacle = when (waterKey) {
      "pond" -> ObstacleLevel.OPEN
      "river" -> ObstacleLevel.HEAVY_SNAG
      else -> ObstacleLevel.LIGHT_WEED
    }
    // 钓法 → 竿调性：路亚用硬调，其余用均衡调
    val rodAction = if (methodKey == "lure") RodAction.HARD_19 else RodAction.BALANCED_28
    // The wizard always uses summer/autumn and sets no custom lines, so its result carries the
    // system picks.
    val season = SeasonActivity.SUMMER_AUTUMN

    val input = TackleInput(
      species = species,
      targetWeightKg = targetWeight,
      obstacle = obstacle,
      rodAction = rodAction,
      seasonActivity = season
    )
    val rec = calculate(input)
    // 竿与线组描述文案
    val setupDesc = when (methodKey) {
      "lure" -> when (fishSizeKey) {
        "small" -> "UL/L 调路亚竿 1.8m · PE 0.6"
        "large" -> "MH/H 调路亚竿 2.1m · PE 1.5–2.0"
        else -> "M 调路亚竿 1.98m · PE 0.8–1.2"
      }
      else -> when {
        // Only the small-fish pond pair gets the light rod; other non-lure small-fish cases fall
        // to the general rod.
        fishSizeKey == "small" && waterKey == "pond" -> "3.6–4.5m 轻量鲫鱼竿（${rodAction.label}）"
        fishSizeKey == "large" -> "5.4–6.3m 大物综合竿（${rodAction.label}）"
        else -> "4.5–5.4m 综合竿（${rodAction.label}）"
      }
    }
    return rec to setupDesc
  }
}
