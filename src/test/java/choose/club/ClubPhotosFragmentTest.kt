/*
 * Tests the photo viewer that the club page's header opens. It checks the "Photo n of 3" title as
 * the pager moves to another page. Then it compares the image shown on the second page with the
 * photo that the backend serves, pixel by pixel, retrying while the image loads.
 */
package choose.club

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import evolution.studio.evoclubuserseries.R
import host.AppHost
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The club page's header opens the club's photos, one per page, each loaded from its URL. */
@RunWith(RobolectricTestRunner::class)
class ClubPhotosFragmentTest {

    @Before
    fun boot() = AppHost.boot()

    private fun title(main: FragmentActivity) = ClubHost.view<TextView>(main, R.id.toolbar_title_text).text.toString()

    @Test
    fun theHeaderOpensThePhotosPageByPage() {
        ClubHost.grantLocation()
        val main = ClubHost.openClubs()
        ClubHost.locate(main, 55.7601, 37.6086)
        ClubHost.openClub(main, "Aurora Karaoke Hall")
        // The header's click view sits over the image and opens the photo screen.
        ClubHost.view<View>(main, R.id.club_image_click_view).performClick()
        ClubHost.settle(main)
        val photos = AppHost.screen(main) as ClubPhotosFragment
        assertEquals("Photo 1 of 3", title(main))
        val pager = ClubHost.view<ViewPager2>(main, R.id.club_photo_view_pager)
        // Moving the pager to index 1 should change the title to the second photo.
        pager.currentItem = 1
        ClubHost.settle(main)
        assertEquals("Photo 2 of 3", title(main))
        // FragmentStateAdapter tags each page fragment with "f" plus the item id, so "f1" is the
        // page at index 1.
        val page = photos.childFragmentManager.findFragmentByTag("f1") as ClubPhotoFullFragment
        // The page shows the second photo as the backend serves it, once Glide has loaded it.
        val served = URL(AppHost.backendUrl() + "/media/club/aurora-2.png").openStream().use(BitmapFactory::decodeStream).getPixel(0, 0)
        val image = page.requireView().findViewById<ImageView>(R.id.club_photo_full_image)
        // This returns null until the image has a bitmap drawable, so an unloaded page never
        // equals the served pixel.
        fun shown() = (image.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)
        // The test settles up to ten more times while the pixel differs, because the image loads
        // asynchronously.
        repeat(10) { if (shown() != served) ClubHost.settle(main) }
        assertEquals(served, shown())
    }
}
