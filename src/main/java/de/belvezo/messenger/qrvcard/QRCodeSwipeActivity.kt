/*
 * Shows a two-tab pager: tab 0 renders the user's own vCard as a QR code and tab 1 scans someone
 * else's. The vCard is built from intent extras; without extras, no pager is set up and sharing
 * does nothing. A scanned card, from the scan fragment through ScanListener or from a gallery
 * image decoded by QRCodeUtil and VCardReader, is returned to the caller under VCARD_RESULT_KEY,
 * unless its phone number is the user's own. Sharing screenshots the QR layout into a file and
 * sends it through a FileProvider uri.
 */
package de.belvezo.messenger.qrvcard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import de.belvezo.messenger.media.util.InsetsUtil
import de.belvezo.messenger.qrvcard.util.QRCodeUtil
import de.belvezo.messenger.qrvcard.util.ScreenshotUtil
import de.belvezo.messenger.qrvcard.vcard.VCard
import de.belvezo.messenger.qrvcard.vcard.VCardReader
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Dictionary
import java.util.Hashtable

class QRCodeSwipeActivity : AppCompatActivity(), QRCodeScanFragment.ScanListener {
    /**
     * Holds the pager's fragments keyed by position, 0 for the image and 1 for the scanner, and is
     * filled in the adapter's init block.
     */
    private val fragments: Dictionary<Int, Fragment> = Hashtable()
    private var vCard: VCard? = null
    /**
     * The screenshot from the last share. It is deleted when the activity resumes, usually on
     * return from the chooser, and before the next share takes a new one.
     */
    private var cacheFile: File? = null
    private var sectionsPagerAdapter: SectionsPagerAdapter? = null
    private var viewPager: ViewPager2? = null
    private var tabLayoutMediator: TabLayoutMediator? = null
    /**
     * Kept so the own-number warning is not shown again while a previous one is still on screen.
     */
    private var toast: Toast? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_qrcode_swipe)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        InsetsUtil.applyToolbarInsets(toolbar)

        val extras = intent.extras
        if (extras != null) {
            val name = extras.getString("name")
            val phoneNumber = extras.getString("phoneNumber")
            val organisation = extras.getString("organisation")
            val url = extras.getString("url")
            vCard = VCard(name, phoneNumber, organisation, url)

            // Create the adapter that will return a fragment for each of the two
            // primary sections of the activity.
            viewPager = findViewById(R.id.view_pager)
            // The adapter must be created after vCard is set above, because its init block passes
            // vCard to the image fragment.
            sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, lifecycle)
            viewPager?.setAdapter(sectionsPagerAdapter)

            val tabLayout: TabLayout = findViewById(R.id.tab_layout)

            // Tab titles are set by position: 0 shows the QR code and 1 shows the scanner,
            // matching the keys in fragments.
            tabLayoutMediator =
                viewPager?.let { TabLayoutMediator(tabLayout, it, true,
                    TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab?, position: Int -> when (position) {
                            0 -> if (tab != null) {
                                tab.text = this@QRCodeSwipeActivity.getString(R.string.qrCode)
                            }

                            1 -> if (tab != null) {
                                tab.text = this@QRCodeSwipeActivity.getString(R.string.scan)
                            }
                        }
                    }) }
            tabLayoutMediator?.attach()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the mediator from the tab layout and pager.
        tabLayoutMediator?.detach()
    }

    override fun onResume() {
        super.onResume()
        cacheFile?.delete()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_qrcode, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Handle action bar item clicks here.
        if (id == android.R.id.home) {
            finish()
            return true
        }

        if (id == R.id.share) {
            Log.d(TAG, "Open share view...")
            shareQRCodeImage()
            return true
        }

        if (id == R.id.qrImport) {
            Log.d(TAG, "Import VoiceApp qr code from image gallery.")
            openImageGallery()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun shareQRCodeImage() {
        try {
            cacheFile?.delete()

            // ViewPager2's FragmentStateAdapter tags the fragment for item id 0 as "f0", and by
            // default the item id equals the position. The map is used when no fragment has that
            // tag.
            val fragment = supportFragmentManager.findFragmentByTag("f0")
                ?: if (fragments.isEmpty) null else fragments[0]
            val view = if (fragment == null) null else fragment.view

            if (view != null && this.vCard != null) {
                val layout = view.findViewById<View>(R.id.screenshotLayout)
                // Only the screenshotLayout part of the image fragment's view is captured.
                val file = ScreenshotUtil.take(this, layout, vCard?.getPhoneNumber())
                this.cacheFile = file

                if (file != null) {
                    val uri = createFileProviderUri(this, file)
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(Intent.createChooser(intent, getString(R.string.share_qr_code)))
                }
            }
        } catch (e: IOException) {
            // An IOException from taking the screenshot is only logged, so the chooser is not
            // shown.
            Log.e(TAG, String.format("Failed to write vcard: %s to file.", this.vCard), e)
        }
    }

    private fun openImageGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, SELECT_QR_CODE_REQUEST)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == SELECT_QR_CODE_REQUEST) {
            val uri = data?.data

            // Any failure leads to the invalid-QR toast: a missing uri, an image without a
            // readable code, or text that VCardReader turns into null (the !! throws).
            try {
                val text = QRCodeUtil.scanFromFile(this, uri)
                val vCard = VCardReader().read(text)
                onResult(vCard!!)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to read qr code from image.", e)
                Toast.makeText(this, R.string.invalid_qr_code, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun isOwnPhoneNumber(vCard: VCard): Boolean {
        // Compares phone numbers with ==, so two null numbers also count as the user's own.
        if (vCard.getPhoneNumber() == this.vCard?.getPhoneNumber()) {
            // Only show a new toast if none is currently visible
            if (toast == null || toast!!.getView()?.isShown() != true) {
                toast = Toast.makeText(this, R.string.own_phone_number, Toast.LENGTH_LONG)
                toast?.show()
            }
            return true
        }

        return false
    }

    /**
     * Both the scan fragment and the gallery import end here. An accepted card closes the activity
     * with RESULT_OK; a card with the user's own number leaves it open.
     */
    override fun onResult(vCard: VCard) {
        if (isOwnPhoneNumber(vCard)) {
            return
        }

        val bundle = Bundle()
        // The caller reads the serialized card back under VCARD_RESULT_KEY.
        bundle.putSerializable(VCARD_RESULT_KEY, vCard)
        val intent = Intent()
        intent.putExtras(bundle)

        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * A [FragmentStateAdapter] that returns a fragment corresponding to one of the primary
     * sections of the activity.
     */
    inner class SectionsPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(fragmentManager, lifecycle) {
        /**
         * This runs during construction in onCreate, so both fragments exist before ViewPager2
         * asks for any position.
         */
        init {
            val extra = getIntent().extras

            val imageFragment =
                QRCodeImageFragment.newInstance(vCard, extra?.getSerializable("profilePicture") as URI?)
            this@QRCodeSwipeActivity.fragments.put(0, imageFragment)

            val scanFragment = QRCodeScanFragment.newInstance(
                extra?.getString("organisation"),
                extra?.getString("url")
            )
            this@QRCodeSwipeActivity.fragments.put(1, scanFragment)
        }

        override fun createFragment(position: Int): Fragment {
            // Returns the instance stored in init, not a new one.
            return this@QRCodeSwipeActivity.fragments.get(position)
        }

        override fun getItemCount(): Int {
            // Is 2 once init has filled both positions.
            return this@QRCodeSwipeActivity.fragments.size()
        }
    }

    companion object {
        private val TAG: String = QRCodeSwipeActivity::class.java.simpleName
        const val VCARD_RESULT_KEY: String = "vcard"

        /**
         * onActivityResult matches this request code to tell a gallery pick apart from other
         * results.
         */
        private const val SELECT_QR_CODE_REQUEST = 1

        private fun createFileProviderUri(context: Context, file: File): Uri {
            // The authority is the package name, so a FileProvider must be declared with exactly
            // that authority for getUriForFile to succeed.
            return FileProvider.getUriForFile(context, context.getPackageName(), file)
        }
    }
}
