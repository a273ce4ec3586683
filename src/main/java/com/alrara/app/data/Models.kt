package com.alrara.app.data

/** Allowed step sizes for +/- changes. */
val CHIP_STEPS: List<Int> = listOf(1, 5, 10, 100)

/** Formats a chip amount with a dot as thousands separator, e.g. 1.200. */
fun formatChips(value: Int): String =
    "%,d".format(value).replace(',', '.')

/**
 * Starts with one 10/20 level whose duration equals the structure default.
 */
fun newUserStructure(name: String, defaultMinutes: Int = 15): TournamentStructure =
    TournamentStructure(
        name = name,
        defaultMinutes = defaultMinutes,
        levels = listOf(BlindLevel(smallBlind = 10, bigBlind = 20, durationMinutes = defaultMinutes))
    )

fun defaultHomeGame(): TournamentStructure {
    // Home-game blind schedule with 15-minute levels.
    val levels = listOf(
        10 to 20,
        15 to 30,
        25 to 50,
        50 to 100,
        75 to 150,
        100 to 200,
        200 to 400,
        300 to 600,
        500 to 1000,
        1000 to 2000
    ).mapIndexed { index, (sb, bb) ->
        // From 200/400 on, the ante is a fifth of the small blind.
        val ante = when {
            // Index 6 is 200/400, so the ante is 40. At 1000/2000 it is 200.
            index >= 6 -> sb / 5
            else -> 0
        }
        BlindLevel(
            smallBlind = sb,
            bigBlind = bb,
            ante = ante,
            durationMinutes = 15
        )
    }
    return TournamentStructure(
        name = "Home Game",
        defaultMinutes = 15,
        levels = levels
    )
}

/** Step size normalized to a value present in [CHIP_STEPS]; unknown values fall back to 1. */
fun normalizeStep(step: Int): Int = if (step in CHIP_STEPS) step else 1

/**
 * Moves [current] by one [step] up or down.
 *
 * Steps other than 1 round up to the next multiple when rising and down to the
 * previous multiple when falling, so 13 with step 10 gives 20 up and 10 down.
 * Only falling values are kept at or above [minimum].
 */
fun stepToward(current: Int, step: Int, up: Boolean, minimum: Int = 0): Int {
    // Steps outside CHIP_STEPS, such as 3, act as 1.
    val s = normalizeStep(step)
    if (s == 1) {
        val delta = if (up) 1 else -1
        // With step 1 the minimum is also applied when rising.
        return (current + delta).coerceAtLeast(minimum)
    }
    if (up) {
        // There is no upper bound. An exact multiple still rises a full step: 20 with step 10
        // gives 30.
        return (current / s + 1) * s
    }
    // An exact multiple drops a full step (20 gives 10). Others drop to the lower multiple (13
    // gives 10).
    val next = if (current % s == 0) {
        (current - s)
    } else {
        (current / s) * s
    }
    return next.coerceAtLeast(minimum)
}
