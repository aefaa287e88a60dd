/*
 * Computer opponent levels for Gomoku, each pairing display texts with attack and defense weights
 * that rise from beginner to master.
 */
package com.pellavel.saolei.domain

enum class GomokuDifficulty(
    val title: String,
    val subtitle: String,
    val attackWeight: Int,
    val defenseWeight: Int,
) {
    BEGINNER(
        title = "入门练习",
        subtitle = "电脑走子较随意，适合熟悉规则",
        attackWeight = 1,
        defenseWeight = 1,
    ),
    TACTICIAN(
        title = "进阶对手",
        subtitle = "重视连珠与防守，攻守更平衡",
        attackWeight = 2,
        defenseWeight = 3,
    ),
    MASTER(
        title = "大师挑战",
        subtitle = "主动布局，并提前判断下一步",
        attackWeight = 3,
        defenseWeight = 5,
    ),
}
