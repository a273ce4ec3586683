package com.alrara.app.ui.theme

// The names under which the screens import the theme's colours and fonts. A file of their own,
// as in Theme.kt they would share JVM getters with Night, Panel and the others.
val night = Night
val panel = Panel
val gold = Gold
val purple = Purple
val rose = Rose
val textMain = TextMain
val textDim = TextDim
val headingFont = HeadingFont
val bodyFont = BodyFont
