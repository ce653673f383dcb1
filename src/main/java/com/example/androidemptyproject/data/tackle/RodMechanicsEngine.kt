/*
 * Turns a fish weight, lift angle and rod action into a bent-rod picture with a risk verdict, and
 * separately scores a tackle setup on six radar axes. simulate clamps its inputs, picks per-action
 * constants, derives a line-load percent, and feeds that into the risk level, the warning text and
 * the bend of a 20-segment polyline with per-segment tension. The object holds no mutable state,
 * so calls are independent.
 */
package com.example.androidemptyproject.data.tackle

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

object RodMechanicsEngine {

    /**
     * Segment length is 1/(POINT_COUNT - 1), so the polyline always spans unit length.
     */
    const val POINT_COUNT = 21 // 从 根节点 到 梢尖，分为 20 段 （根部(深度0) -> 梢部(深度1)）

    // 预警边界条件常量
    const val MIN_LIFT_ANGLE = 30.0  // 过低挥竿
    const val MAX_LIFT_ANGLE = 85.0  // 过度起竿
    const val MIN_FISH_KG = 0.5      // 小物默认最小标定
    const val MAX_FISH_KG = 15.0     // 先径负荷极限标定

    /**
     * ratedKg scales weight into load percent, flexStart is the fraction of length before bending
     * starts, and maxBendDeg is tip bend at full stress; bellyIndex goes to the result unchanged.
     */
    private data class ActionSpec(val ratedKg: Double, val flexStart: Double, val bellyIndex: Double, val maxBendDeg: Double)

    fun simulate(input: RodBendInput): RodBendSimulation {
        val fishKg = input.fishWeightKg.coerceIn(MIN_FISH_KG, MAX_FISH_KG)
        val liftDeg = input.liftAngleDeg.coerceIn(MIN_LIFT_ANGLE, MAX_LIFT_ANGLE)

        // 调校满屈负荷、曲线"肚腹"位置
        val spec = when (input.rodAction) {
            RodAction.HARD_19 -> ActionSpec(7.6, 0.62, 0.78, 52.0)    // 刚性
            RodAction.BALANCED_28 -> ActionSpec(6.0, 0.44, 0.62, 68.0) // 平衡
            RodAction.SOFT_37 -> ActionSpec(4.4, 0.26, 0.45, 84.0)     // 极软
        }

        // 极限和异常角度惩罚因子
        var bendFactor = when {
            liftDeg > 72.0 -> (liftDeg - 72.0) * 0.036 + 1.05   // 起竿过高
            liftDeg < 38.0 -> (38.0 - liftDeg) * 0.026 + 1.06   // 起竿过低
            else -> abs(liftDeg - 58.0) * 0.004 + 1.0
        }

        /**
         * Example: 3 kg on BALANCED_28 at 58° gives 3/6*82*1.0 = 41%.
         */
        val lineLoadPct = ((fishKg / spec.ratedKg) * 82.0 * bendFactor)
            .roundToInt().coerceIn(6, 145)

        val stressFactor = (lineLoadPct / 100.0).coerceIn(0.05, 1.45)

        // 有效卸力角模型
        val baseAttack = 90.0 - abs(60.0 - liftDeg) * 0.78
        /**
         * Load lowers the angle only above 55%; the 41% example keeps 90-2*0.78 = 88.44, clamped
         * to 88.
         */
        val loadDegrade = (lineLoadPct - 55).coerceAtLeast(0) * 0.36
        val effectiveAngle = (baseAttack - loadDegrade).coerceIn(18.0, 88.0)

        /**
         * CRITICAL is tested first, so any load of 95% or more is CRITICAL whatever the angle.
         */
        val riskLevel = when {
            lineLoadPct >= 95 || (liftDeg >= 79.0 && fishKg >= 3.5) -> RodRiskLevel.CRITICAL
            lineLoadPct >= 72 || liftDeg > 75.0 || liftDeg < 36.0 -> RodRiskLevel.HIGH_LOAD
            else -> RodRiskLevel.OPTIMAL
        }

        /**
         * The CRITICAL low-angle text needs a load of at least 95%, because the angle-only
         * CRITICAL rule requires lift of 79° or more.
         */
        val warningMessage = when (riskLevel) {
            RodRiskLevel.CRITICAL -> when {
                liftDeg >= 78.0 -> "扬竿过仰(${liftDeg.roundToInt()}°)且负荷达 $lineLoadPct%，竿腰已锁死，极易爆把/断二节！"
                liftDeg <= 36.0 -> "竿身角度过低(${liftDeg.roundToInt()}°)，失去腰力缓冲，子线与竿梢处于硬抗危险！"
                else -> "先径负荷高达 $lineLoadPct%，已超出 ${input.rodAction.label} 碳布极限，请立刻放失手绳或倒竿泄力！"
            }
            RodRiskLevel.HIGH_LOAD -> when {
                liftDeg > 75.0 -> "扬竿偏高(${liftDeg.roundToInt()}°)，建议压低至 55°~68° 释放腰力弧度。"
                liftDeg < 36.0 -> "扬竿偏平(${liftDeg.roundToInt()}°)，建议抬高至 50°~65° 发挥竿身缓冲。"
                else -> "高负荷控鱼($lineLoadPct%)，注意利用侧向 45° 牵引耗鱼体力。"
            }
            RodRiskLevel.OPTIMAL -> "${input.rodAction.label}腰力弧度舒展 · 有效卸力角 ${effectiveAngle.roundToInt()}°，控鱼稳健"
        }

        val dt = 1.0 / (POINT_COUNT - 1)
        val tipDeg = spec.maxBendDeg * stressFactor.coerceAtMost(1.25)
        val tipRad = Math.toRadians(tipDeg)
        val baseLiftRad = Math.toRadians(liftDeg)

        var tx = 0.0
        var ty = 0.0
        val points = mutableListOf(RodPoint(tx, ty))
        val tensions = mutableListOf<Double>()

        for (i in 0 until (POINT_COUNT - 1)) {
            // Each segment is sampled at its midpoint, from t = 0.025 to 0.975.
            val t = (i + 0.5) * dt // t由0(根部)到1(梢部)
            // 在起弯点之前，竿身近乎硬直；之后按二次曲线弯曲
            val curve = if (t <= spec.flexStart) {
                (t / spec.flexStart) * 0.08
            } else {
                // The curve is continuous at flexStart (0.08 on both sides); for BALANCED_28 the
                // last segment reaches about 0.92.
                val localT = (t - spec.flexStart) / (1.0 - spec.flexStart)
                0.08 + 0.92 * (localT * localT)
            }
            // Root segments point almost along the lift angle, and later ones droop toward liftDeg
            // minus tipDeg.
            val segmentAngle = baseLiftRad - curve * tipRad
            tx += cos(segmentAngle) * dt
            ty += sin(segmentAngle) * dt
            points += RodPoint(tx, ty)
            // 分段应力：在各调性的峰值位置最高，向两侧线性衰减
            val tensionPeak = when (input.rodAction) {
                RodAction.HARD_19 -> 0.82
                RodAction.BALANCED_28 -> 0.66
                RodAction.SOFT_37 -> 0.5
            }
            // Tension falls by 0.85 per unit distance from the peak, bounded to 0.45..1.15, then
            // scaled by stress; at the peak with stress 0.41 it is about 0.47.
            val segmentTension = stressFactor * (1.15 - abs(t - tensionPeak) * 0.85).coerceIn(0.45, 1.15)
            tensions += segmentTension.coerceIn(0.05, 1.35)
        }

        return RodBendSimulation(
            input.rodAction,
            (fishKg * 10).roundToInt() / 10.0,
            liftDeg.roundToInt().toDouble(),
            lineLoadPct,
            (effectiveAngle * 10).roundToInt() / 10.0,
            spec.bellyIndex,
            riskLevel,
            warningMessage,
            points,
            tensions
        )
    }

    /** 诊断雷达 6 轴评分：返回用户配置评分与环境基准 */
    fun computeTackleRadar(input: TackleInput, rec: TackleRecommendation): Pair<List<Float>, List<Float>> {
        // The force score drops 110 per unit of ratio distance from 0.65: ratio 0.85 on
        // BALANCED_28 gives 82-22+10 = 70.
        val cutDeviation = abs(rec.cutProtectionRatio - 0.65).toFloat()
        val force = (82f - cutDeviation * 110f + when (input.rodAction) {
            RodAction.HARD_19 -> 4f
            RodAction.BALANCED_28 -> 10f
            else -> 16f
        }).coerceIn(18f, 98f)
        val drag = (rec.mainLineNo.toFloat() * 10f + 36f + when (input.rodAction) {
            RodAction.HARD_19 -> 24f
            RodAction.BALANCED_28 -> 14f
            else -> 4f
        }).coerceIn(20f, 98f)
        // Clamping the margin first limits its effect to 18 points down or 36 up.
        val rigidity = (48f + rec.safetyMarginPct.coerceIn(-40, 80) * 0.45f + rec.mainLineNo.toFloat() * 4.5f).coerceIn(15f, 98f)
        val manual = (96f - rec.subLineNo.toFloat() * 11f - rec.mainLineNo.toFloat() * 4f).coerceIn(18f, 96f)
        val gear = when (input.rodAction) {
            RodAction.HARD_19 -> 72f
            RodAction.BALANCED_28 -> 88f
            RodAction.SOFT_37 -> 80f
        }
        val balance = (64f + (if (rec.cutProtectionRatio in TackleStrengthEngine.MIN_CUT_RATIO..TackleStrengthEngine.MAX_CUT_RATIO) 26f else 6f) - rec.mainLineNo.toFloat() * 3.5f).coerceIn(22f, 96f)
        // The user list and each base list share the axis order force, drag, rigidity, manual,
        // gear, balance.
        val user = listOf(force, drag, rigidity, manual, gear, balance)
        // 环境基准趋势
        val base = when (input.obstacle) {
            ObstacleLevel.OPEN -> listOf(84f, 62f, 76f, 86f, 84f, 88f)
            ObstacleLevel.LIGHT_WEED -> listOf(82f, 78f, 82f, 74f, 82f, 82f)
            ObstacleLevel.HEAVY_SNAG -> listOf(76f, 94f, 90f, 58f, 78f, 78f)
        }
        return user to base
    }
}
