/*
 * Defines the app's fixed palette, a light Material 3 color scheme built from part of it, and a
 * typography that switches headline, title and body styles to sans-serif. SaoleiTheme applies both
 * to its content. The other colors stay public top-level values outside the scheme.
 */
package com.pellavel.saolei.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

val saoleiBackground = Color(0xFFF2F7FF)
val saoleiCard = Color(0xFFFFFFFF)
val saoleiInk = Color(0xFF1A2338)
val saoleiMutedInk = Color(0xFF61718F)
val saoleiBlue = Color(0xFF3978EB)
/** 深蓝强调色。 */
val saoleiBlueDeep = Color(0xFF2050B8)
val saoleiMint = Color(0xFF33B895)
val saoleiSky = Color(0xFF389DEB)
val saoleiOrange = Color(0xFFF58638)
val saoleiPurple = Color(0xFF8A63E3)
/** 扫雷未翻开格 */
val saoleiHiddenCell = Color(0xFFD1E0F5)
/** 扫雷已翻开格 */
val saoleiRevealedCell = Color(0xFFF7FAFF)

/**
 * Only primary, secondary, background and surface roles with their on-colors are set; every other
 * role keeps the lightColorScheme defaults.
 */
private val LightColors = lightColorScheme(
    primary = saoleiBlue,
    onPrimary = Color.White,
    secondary = saoleiMint,
    background = saoleiBackground,
    onBackground = saoleiInk,
    surface = saoleiCard,
    onSurface = saoleiInk,
)

/**
 * Copies five styles from the default Typography: headlines become Black weight, titleLarge Bold,
 * and body styles change only their font family.
 */
private val AppTypography = Typography().let { base ->
    base.copy(
        headlineLarge = base.headlineLarge.copy(fontWeight = FontWeight.Black, fontFamily = FontFamily.SansSerif),
        headlineMedium = base.headlineMedium.copy(fontWeight = FontWeight.Black, fontFamily = FontFamily.SansSerif),
        titleLarge = base.titleLarge.copy(fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif),
        bodyLarge = base.bodyLarge.copy(fontFamily = FontFamily.SansSerif),
        bodyMedium = base.bodyMedium.copy(fontFamily = FontFamily.SansSerif),
    )
}

@Composable
fun SaoleiTheme(content: @Composable () -> Unit) {
    // Always applies the light scheme, whatever the system dark-mode setting.
    MaterialTheme(
        colorScheme = LightColors,
        typography = AppTypography,
        content = content,
    )
}
