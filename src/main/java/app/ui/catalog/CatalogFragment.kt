package app.ui.catalog

import androidx.fragment.app.Fragment
import evolution.studio.evoclubuserseries.R

/**
 * The onboarding page about the song catalogue, the first page of WelcomeActivity's pager.
 */
class CatalogFragment : Fragment(R.layout.fragment_welcome_catalog)
