package app.ui.order

import androidx.fragment.app.Fragment
import evolution.studio.evoclubuserseries.R

/**
 * The onboarding page about ordering songs to the club's queue, the last page of WelcomeActivity's pager.
 */
class OrderFragment : Fragment(R.layout.fragment_welcome_order)
