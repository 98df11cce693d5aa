/*
 * Hosts a three-page swipeable pager with matching tabs, and switches the screen into and out of a
 * multiple-selection mode when it receives app broadcasts. onCreateView inflates the layout and
 * assigns the lateinit view fields. The broadcast receiver reads those fields, so it is registered
 * only in onStart and unregistered in onStop, after the views exist. Tapping the select-all icon
 * flips isMultipleSelectAll and broadcasts the select action. The same receiver then catches that
 * broadcast and swaps the icon, so the flag and the icon stay in step.
 */
package com.velvilio.emulscanner.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.velvilio.emulscanner.Constants
import com.velvilio.emulscanner.MainActivity
import com.velvilio.emulscanner.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class PortraitFragment: Fragment() {
    private lateinit var layout: View

    lateinit var viewPager: ViewPager2
    lateinit var tabPager: TabLayout
    lateinit var tbMultipleSelect: View
    lateinit var ivSelectAll: ImageView
    lateinit var floatingActionButton: FloatingActionButton

    /**
     * Entering selection mode hides the tabs and the floating button, shows the selection toolbar
     * and locks swiping, so the selection stays on the current page; the exit action undoes all
     * four changes.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("velvilio.ui.barcode_multiple_into" == intent.action) {
                tabPager.visibility = View.GONE
                tbMultipleSelect.visibility = View.VISIBLE
                viewPager.setUserInputEnabled(false)
                floatingActionButton.visibility = View.GONE

            } else if ("velvilio.ui.barcode_multiple_exit" == intent.action) {
                tabPager.visibility = View.VISIBLE
                tbMultipleSelect.visibility = View.GONE
                viewPager.setUserInputEnabled(true)
                floatingActionButton.visibility = View.VISIBLE

            } else if ("velvilio.ui.barcode_multiple_select" == intent.action) {
                // The flag has already been flipped by the select-all click before this broadcast
                // is sent, so the icon shows the new state.
                if (isMultipleSelectAll)
                    ivSelectAll.setImageResource(R.drawable.ico_checkall_white)
                else
                    ivSelectAll.setImageResource(R.drawable.ico_checknone_white)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        val tabTitles = listOf<String>(this.getString(R.string.title_of_barcodelist),
            this.getString(R.string.title_of_archive),
            this.getString(R.string.title_of_favorite))

        layout = inflater.inflate(R.layout.fragment_main, container, false)

        // The version label is filled in only on API 28 and above; on older versions the view is
        // hidden. The safe calls let a layout without tvAppVersion pass silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val pInfo: PackageInfo = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0)
            val versionName = pInfo.versionName
            layout.findViewById<TextView?>(R.id.tvAppVersion)?.text = versionName
        } else {
            layout.findViewById<TextView?>(R.id.tvAppVersion)?.visibility = View.GONE
        }

        viewPager = layout.findViewById<ViewPager2>(R.id.viewpage)
        // With three pages and a limit of 2, every page stays created from any position; for
        // example, while page 0 is shown, pages 1 and 2 remain attached and keep their state.
        viewPager.offscreenPageLimit = 2
        viewPager.setUserInputEnabled(true)
        viewPager.adapter = SectionsStateAdapter(this)
        tabPager = layout.findViewById<TabLayout>(R.id.tabPager)
        // Tab labels are taken from tabTitles by position, so their order must match the order in
        // SectionsStateAdapter.createFragment.
        TabLayoutMediator(tabPager, viewPager) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()

        tbMultipleSelect = layout.findViewById<View>(R.id.llToolBar)
        tbMultipleSelect.visibility = View.GONE
        ivSelectAll = tbMultipleSelect.findViewById<ImageView>(R.id.ivSelectAll)
        ivSelectAll.setOnClickListener {
            // The click does nothing unless isMultipleChoice is set, so the flag only toggles
            // while selection mode is active.
            if (isMultipleChoice) { //was multiple sel
                isMultipleSelectAll = !isMultipleSelectAll
                activity?.sendBroadcast(Intent("velvilio.ui.barcode_multiple_select"))
            }
        }

        floatingActionButton = layout.findViewById<FloatingActionButton>(R.id.floatingActionButton)
        // The floating button is shown only on page 0 and is hidden on the other two pages.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                floatingActionButton.visibility = if(position == 0) View.VISIBLE else View.GONE
            }
        })
        // The host activity is cast to MainActivity, so this fragment throws ClassCastException
        // under any other activity.
        floatingActionButton.setOnClickListener {
            ((activity)as MainActivity).decodePermission(Constants.REQ_DEFINED_ONCE)
        }

        return layout
    }

    override fun onStart() {
        super.onStart()
        val intentFilter = IntentFilter("velvilio.ui.barcode_multiple_into")
        intentFilter.addAction("velvilio.ui.barcode_multiple_exit")
        intentFilter.addAction("velvilio.ui.barcode_multiple_select")
        // From API 33 on, registerReceiver requires an export flag; here the receiver is
        // registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            activity?.registerReceiver(broadcastReceiver, intentFilter)
        }
    }

    /**
     * Because registration is limited to the started state, broadcasts sent while the fragment is
     * stopped are never received.
     */
    override fun onStop() {
        super.onStop()
        activity?.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Supplies the three pages; any position of 2 or higher falls through to FavListFragment.
     */
    inner class SectionsStateAdapter(fragment:Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            return 3
        }

        override fun createFragment(pos: Int): Fragment {
            return when(pos) {
                0 -> BarcodeListFragment()
                1 -> ArchListFragment()
                else -> FavListFragment()
            }
        }
    }
}
