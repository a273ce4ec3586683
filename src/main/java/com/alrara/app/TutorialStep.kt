package com.alrara.app

/** The steps of the first-run walkthrough, in the order a user meets them. */
enum class TutorialStep {
    Off,
    Welcome,
    SwipeSettings,
    NameAndCreate,
    OpenEditor,
    ExplainTime,
    ExplainRounds,
    ExplainStep,
    OpenRound,
    ExplainRoundEdit,
    SaveStructure,
    ReturnTimer,
    StartClock,
    Done,
    Finished,
}
