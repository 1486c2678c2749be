package onboarding

/**
 * One onboarding page: the drawable with its headline text art, the picture, and the title text.
 */
data class OnboardingSlide(
    val textImage: Int,
    val image: Int,
    val title: String
)
