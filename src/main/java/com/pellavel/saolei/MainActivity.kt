/*
 * Activity entry point that hands its whole window to Compose, showing SaoleiApp inside
 * SaoleiTheme.
 */
package com.pellavel.saolei

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.pellavel.saolei.ui.SaoleiApp
import com.pellavel.saolei.ui.theme.SaoleiTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Wrapping the app lets every composable inside read the theme's styling.
            SaoleiTheme {
                SaoleiApp()
            }
        }
    }
}
