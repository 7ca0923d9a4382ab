/*
 * Shows Artist items from the base ListAdapter's items list, inflating item_artist_catalog for
 * every row and giving each bound holder the single click listener passed at construction.
 */
package ui.adapter

import android.view.ViewGroup
import app.adapter3.ListAdapter
import listener.ArtistClickListener
import app.song.Artist
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout

class ArtistCatalogAdapter(private val clickListener: ArtistClickListener) :
    ListAdapter<Artist, ArtistViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtistViewHolder {
        val inflatedView = inflateLayout(parent, R.layout.item_artist_catalog, false)
        return ArtistViewHolder(inflatedView)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ArtistViewHolder, position: Int) {
        // An out-of-range position leaves the holder as it was instead of throwing.
        val item = items.getOrNull(position) ?: return
        holder.bind(item, clickListener)
    }
}
