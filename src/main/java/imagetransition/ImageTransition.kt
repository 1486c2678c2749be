package imagetransition

import com.bumptech.glide.request.transition.Transition

/**
 * The image loader's transition handed to a target with its resource (Glide's Transition, of any
 * resource type).
 */
typealias ImageTransition = Transition<*>
