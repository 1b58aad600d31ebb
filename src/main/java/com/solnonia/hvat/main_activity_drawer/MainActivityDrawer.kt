/*
 * Hosts the app's main screen: one content fragment in a frame container, plus two side drawers.
 * The settings drawer shows either the navigation items or the logged-in account sessions, and the
 * logs drawer holds a DriverLogCardFragment. onCreate builds the full list of navigation items
 * once. On each resume, and whenever the two lists are swapped, updateDrawerSelection filters that
 * list by visibility into the adapter and reselects the current item. selectDrawerItem either
 * replaces the content fragment and records the item's type, or starts an activity or dialog.
 * Content observers and a preference listener are registered in onResume and removed in onPause,
 * and the companion forwards static calls to private members.
 */
package com.solnonia.hvat.main_activity_drawer

import android.content.Intent
import android.content.res.TypedArray
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import app.R
import app.di.component.AppComponent
import app.dialogs.ConfirmationDialog
import app.driverlog.DriverLogCardFragment
import app.event.EnabledEvent
import app.hos.refresh.HosTileFragment

import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialog
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog
import com.solnonia.drivertraq.driver_documents.DriverDocumentFragment
import com.solnonia.drivertraq.dvir.SelectDvirFormFragment
import com.solnonia.drivertraq.equipment.manage.EquipmentActivity
import com.solnonia.drivertraq.equipment.manage.EquipmentFragment
import com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity
import com.solnonia.drivertraq.user_help.HelpAndSupportFragment
import com.solnonia.drivertraq.user_help.UserHelpActivity
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hvat.jobsite.JobSiteListFragment
import com.solnonia.hvat.workorder.WorkOrderListFragment
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.preferences.AppPreferencesActivity
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.services.service_violation.DriverViolationActivityDialog
import com.solnonia.vtlib.util.NetworkUtil
import com.solnonia.vtlib.util.UserPermissionChecker
import com.solnonia.vtlib.util.VtActivity

import java.util.ArrayList
import java.util.HashSet


import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.LocalDate

class MainActivityDrawer : VtActivity(), AccountListAdapter.OnLogoutListener, SwitchEquipmentDialog.ManageClickListener,
    DriverAuthenticationDialog.OnAccountNotFoundListener, DriverAuthenticationDialog.AuthenticationListener,
    ConfirmationDialog.ConfirmationDialogListener {
    private val TAG: String = MainActivityDrawer::class.java.simpleName
    /**
     * Bundle key under which currentDrawerItem is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private val defaultDrawerItemKey: String = "key_default_drawer_item_position"

    /**
     * Backs accountAdapter. The same list instance is cleared and refilled by reloadUserSessions
     * rather than replaced, so the adapter keeps seeing it. getUserSessions also hands this
     * instance out.
     */
    private lateinit var userSessions: MutableList<IUserSession>
    private lateinit var listViewDrawerItems: ListView
    private lateinit var listViewAccounts: ListView
    private lateinit var makePrimaryDriverFooter: View
    private lateinit var settingsDrawer: View
    private lateinit var logsDrawer: View
    private lateinit var listViewDescription: TextView
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerToggle: DrawerLayout.DrawerListener
    private lateinit var fragmentsAdapter: NavDrawerAdapter
    /**
     * Holds a DRAWER_ITEM_ type id, not a list position. The starting value of -1 matches no type,
     * so the first selectDrawerItem call always takes one of its branches.
     */
    private var currentDrawerItem: Int = -1
    /**
     * The full, unfiltered item set built once in setupDrawerItems. fragmentsAdapter only ever
     * holds the subset whose isVisible check passes.
     */
    private lateinit var navDrawerItems: MutableList<NavDrawerItem>
    /**
     * The hours-of-service tile entry. updateDrawerSelection resets defaultDrawerItem to it before
     * checking visibility.
     */
    private lateinit var tileSkinDrawerItem: NavDrawerItem
    /**
     * Target of back navigation. It is assigned only in the navigation-list branch of
     * updateDrawerSelection, so onBackPressed depends on that branch having run at least once.
     */
    private lateinit var defaultDrawerItem: NavDrawerItem
    private lateinit var accountAdapter: AccountListAdapter
    private lateinit var networkUtils: NetworkUtil
    private lateinit var devicePrefs: VtDevicePreferences
    private lateinit var userUtils: UserPermissionChecker
    /**
     * Its HOS algorithm's first history event decides whether the make-driver footer is enabled.
     */
    private lateinit var backgroundSession: IUserSession
    /**
     * Set from userUtils in onCreate and changeable through setDrawerItems. It gates the
     * team-driving account container and the end drawer lock, and it is passed to every isVisible
     * check.
     */
    private var enableEldFeatures: Boolean = false
    /**
     * Preference keys exposed only through getPreferenceKeys.
     */
    private lateinit var drawerPrefNames: MutableSet<String>

    /**
     * Registered for three content URIs in onResume and unregistered in onPause. Its Handler is
     * bound to the looper of the thread that constructs the activity.
     */
    private val observer: DataChangeObserver = DataChangeObserver(this, Handler())
    private val userPrefListener: UserPreferenceListener = UserPreferenceListener(this)

    /**
     * Fills the injected helpers. userUtils and devicePrefs are read later in onCreate and
     * setupDrawerItems, and backgroundSession is read in updateMakePrimaryDriverFooter, so each
     * would throw as an uninitialized lateinit if read before this runs.
     */
    override fun injectComponent(applicationComponent: AppComponent) {
        backgroundSession = appState.requireBackgroundSession()
        devicePrefs = appComponent.devicePrefs
        networkUtils = appComponent.networkUtils
        userUtils = appComponent.userUtils
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A local copy so that a bundle carried in the intent can stand in for missing saved
        // state.
        var savedInstanceState: Bundle? = savedInstanceState

        // Without saved state, start from the bundle passed along as an intent extra.
        if (intent.hasExtra("bundle") && savedInstanceState == null) {
            savedInstanceState = intent.getBundleExtra("bundle")
        }

        // super receives the possibly substituted bundle, so intent-supplied state is restored as
        // if it had been saved. The currentDrawerItem read at the end of onCreate uses the same
        // bundle.
        super.onCreate(savedInstanceState)

        // Must be computed before setupAccountSection and setupDrawerItems, which both read it.
        enableEldFeatures = userUtils.isDriver(userPrefs)

        drawerPrefNames = HashSet()
        drawerPrefNames.add(getString(
            R.string.preference_show_driverlogs_key))
        drawerPrefNames.add(getString(
            R.string.preference_show_jobsite_key))
        drawerPrefNames.add(getString(
            R.string.preference_show_insp_key))
        drawerPrefNames.add(getString(
            R.string.preference_show_workorder_key))

        // The layout must be set before the setup calls below, since each of them looks up views
        // by id.
        setContentView(R.layout.drawer_nav_activity)

        // setupAccountList runs first because it creates makePrimaryDriverFooter and
        // accountAdapter, which later calls use. setupDrawerItems creates the navigation list and
        // adapter that updateDrawerSelection later fills.
        setupAccountList()
        setupAccountSection()
        handleViolationIntent()
        setupDrawerItems()

        // Only the type id is restored here, falling back to the HOS tile when the key is absent.
        // The actual selection happens in onResume through updateDrawerSelection, which falls back
        // to the default item if this type is no longer visible.
        if (savedInstanceState != null) {
            currentDrawerItem = savedInstanceState.getInt(defaultDrawerItemKey, DRAWER_ITEM_HOURS_OF_SERVICE_TILE)
        }
    }

    /**
     * Returns true regardless of what super returns, so the options menu is always displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        return true
    }

    /**
     * Reads violation details from the launch intent's extras. Missing keys give false, null and
     * 0, so the dialog opens only when ALERT_NOTIFICATION_CLICKED is present and true.
     */
    private fun handleViolationIntent() {
        var showViolationDialog = false
        var ruleTitle: String? = null
        var ruleMessage: String? = null
        var imageResource: Int = 0
        var bundle = intent.extras
        if (bundle != null) {
            showViolationDialog = bundle.getBoolean("ALERT_NOTIFICATION_CLICKED")
            ruleTitle = bundle.getString("VIOLATION_RULE_TITLE")
            ruleMessage = bundle.getString("VIOLATION_MESSAGE")
            imageResource = bundle.getInt("VIOLATION_RULE_IMAGE")
        }
        if (showViolationDialog) {
            showViolationDialog(ruleTitle, ruleMessage, imageResource)
        }
    }

    /**
     * NEW_TASK together with CLEAR_TOP starts the violation dialog activity, clearing any
     * activities above an existing instance of it in its task.
     */
    private fun showViolationDialog(ruleTitle: String?, ruleMessage: String?, imageResource: Int) {
        val intent: Intent = Intent(this, DriverViolationActivityDialog::class.java)
        intent.putExtra("VIOLATION_RULE_TITLE", ruleTitle)
        intent.putExtra("VIOLATION_MESSAGE", ruleMessage)
        intent.putExtra("VIOLATION_RULE_IMAGE", imageResource)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        startActivity(intent)
    }

    /**
     * Both footers are added before setAdapter is called, which older ListView versions require.
     */
    private fun setupAccountList() {
        listViewAccounts = findViewById<ListView>(R.id.account_items)

        addFooterItem(
            R.string.add_driver,
            R.drawable.ic_plus_grey600_24dp,
            AddCodriverClickListener(this)
        )

        makePrimaryDriverFooter = addFooterItem(
            R.string.make_driver,
            R.drawable.ic_plus_grey600_24dp,
            MakeDriverClickListener(this)
        )
        // Adds 10 pixels of top padding to separate the second footer from the first.
        makePrimaryDriverFooter.setPadding(0, 10, 0, 0)
        // Passing false means that, at creation, only the background session's first history event
        // can disable the footer.
        updateMakePrimaryDriverFooter(false)

        // Starts empty and is filled by the reloadUserSessions call at the end of this method.
        userSessions = ArrayList()
        accountAdapter = AccountListAdapter(this, userSessions)
        listViewAccounts.setAdapter(accountAdapter)
        listViewAccounts.onItemClickListener = AccountItemClickListener()

        reloadUserSessions()
    }

    /**
     * Inflates drawer_list_item with no parent, sets its icon and title, and appends it as an
     * account list footer. The view is returned so that callers can later change its text,
     * visibility or enabled state.
     */
    private fun addFooterItem(title: Int, iconResId: Int, listener: View.OnClickListener): View {
        val footerView: View = layoutInflater.inflate(R.layout.drawer_list_item, null)
        val iconView: ImageView = footerView.findViewById<View>(R.id.drawer_icon) as ImageView
        iconView.setImageResource(iconResId)
        val textView: TextView = footerView.findViewById<View>(R.id.drawer_title) as TextView
        textView.setText(title)
        footerView.setOnClickListener(listener)
        listViewAccounts.addFooterView(footerView)
        return footerView
    }

    /**
     * Can be re-run through refreshAccountProperties. The else branch explicitly removes the click
     * listener and hides the description, so a later run with team driving off undoes an earlier
     * run that had it on.
     */
    private fun setupAccountSection() {
        showPrimaryAccountName()
        listViewDescription = findViewById<TextView>(R.id.list_view_description)
        if (enableEldFeatures && acctPropUtils.isTeamDrivingEnabled) {
            val accountContainer: View = findViewById<View>(R.id.account_container)
            accountContainer.setOnClickListener(DrawerButtonClickListener(this))
            listViewDescription.visibility = View.VISIBLE
        } else {
            val accountContainer: View = findViewById<View>(R.id.account_container)
            accountContainer.setOnClickListener(null)
            listViewDescription.visibility = View.GONE
        }
    }

    private fun showPrimaryAccountName() {
        val primaryAccountName: TextView = findViewById(R.id.primary_account_name)
        primaryAccountName.setText(userSession.username)
    }

    /**
     * Builds every possible navigation item into navDrawerItems but leaves the adapter empty. Each
     * type constant is also the index into the nav_drawer_items and nav_drawer_icons_grey arrays,
     * so both arrays must list entries in type order. For example, DRAWER_ITEM_DVIR = 6 reads
     * title index 6.
     */
    private fun setupDrawerItems() {
        val navMenuTitles: Array<String> = resources.getStringArray(R.array.nav_drawer_items)
        val icons: TypedArray = resources.obtainTypedArray(R.array.nav_drawer_icons_grey)

        drawerLayout = findViewById(R.id.drawer_layout)
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_start, GravityCompat.START)
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_end, GravityCompat.END)

        settingsDrawer = findViewById(R.id.slider_menu_settings)
        logsDrawer = findViewById(R.id.slider_menu_logs)

        // Non-drivers cannot open the end-side drawer, either by swiping or by calling openDrawer.
        if (!enableEldFeatures) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
        }

        // The tag lookup finds a fragment that the fragment manager restored after recreation,
        // which prevents a second log card from being added to slider_menu_logs.
        if (supportFragmentManager.findFragmentByTag(DriverLogCardFragment::class.java.simpleName) == null) {
            val driverLogCardFragment: DriverLogCardFragment = (DriverLogCardFragment.Companion).newInstance()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(
                R.id.slider_menu_logs,
                driverLogCardFragment,
                DriverLogCardFragment::class.java.simpleName
            )
            transaction.commit()
        }

        navDrawerItems = ArrayList()

        var navDrawerItem: NavDrawerItem
        navDrawerItem = NavDrawerItem(
            acctPropUtils, DRAWER_ITEM_HOURS_OF_SERVICE_TILE,
            navMenuTitles[DRAWER_ITEM_HOURS_OF_SERVICE_TILE],
            icons.getResourceId(DRAWER_ITEM_HOURS_OF_SERVICE_TILE, -1), HosTileFragment::class.java
        )
        // Kept separately so that updateDrawerSelection can restore it as the default item.
        tileSkinDrawerItem = navDrawerItem
        navDrawerItems.add(navDrawerItem)

        navDrawerItem = NavDrawerItem(
            acctPropUtils, DRAWER_ITEM_JOBSITE,
            navMenuTitles[DRAWER_ITEM_JOBSITE], icons.getResourceId(DRAWER_ITEM_JOBSITE, -1), JobSiteListFragment::class.java
        )
        navDrawerItems.add(navDrawerItem)

        navDrawerItem = NavDrawerItem(
            acctPropUtils, DRAWER_ITEM_DVIR,
            navMenuTitles[DRAWER_ITEM_DVIR], icons.getResourceId(DRAWER_ITEM_DVIR, -1), SelectDvirFormFragment::class.java
        )
        navDrawerItems.add(navDrawerItem)

        navDrawerItem = NavDrawerItem(
            acctPropUtils, DRAWER_ITEM_WORKORDER,
            navMenuTitles[DRAWER_ITEM_WORKORDER], icons.getResourceId(DRAWER_ITEM_WORKORDER, -1),
            WorkOrderListFragment::class.java
        )
        navDrawerItems.add(navDrawerItem)

        // Checked only once here. Because navDrawerItems is never rebuilt, a later change to the
        // session's active state does not add or remove the switch-truck item.
        if (userSession.isActive) {
            navDrawerItem = NavDrawerItem(
                acctPropUtils, DRAWER_ITEM_SWITCH_TRUCK,
                navMenuTitles[DRAWER_ITEM_SWITCH_TRUCK],
                icons.getResourceId(DRAWER_ITEM_SWITCH_TRUCK, -1), EquipmentFragment::class.java
            )
            navDrawerItems.add(navDrawerItem)
        }

        // A null fragment class marks items that selectDrawerItem handles by starting an activity
        // or showing a dialog instead of replacing the content fragment.
        navDrawerItem = NavDrawerItem(
            acctPropUtils,
            DRAWER_ITEM_LOG_REVIEW_MODE,
            navMenuTitles[DRAWER_ITEM_LOG_REVIEW_MODE],
            icons.getResourceId(DRAWER_ITEM_LOG_REVIEW_MODE, -1),
            null
        )
        navDrawerItems.add(navDrawerItem)

        if (!resources.getBoolean(R.bool.hide_documents_and_fuel_receipts)) {
            navDrawerItem = NavDrawerItem(
                acctPropUtils,
                DRAWER_ITEM_DOCUMENTS,
                navMenuTitles[DRAWER_ITEM_DOCUMENTS],
                icons.getResourceId(DRAWER_ITEM_DOCUMENTS, -1),
                DriverDocumentFragment::class.java
            )
            navDrawerItems.add(navDrawerItem)
        }

        // Fuel receipts also require IFTA to be enabled. The item shares DriverDocumentFragment
        // with documents, and selectDrawerItem tells them apart by adding the ARG_IS_FUEL_RECEIPT
        // argument.
        if (devicePrefs.iftaEnabled && !resources.getBoolean(R.bool.hide_documents_and_fuel_receipts)) {
            navDrawerItem = NavDrawerItem(
                acctPropUtils, DRAWER_ITEM_FUEL_RECEIPTS,
                navMenuTitles[DRAWER_ITEM_FUEL_RECEIPTS],
                icons.getResourceId(DRAWER_ITEM_FUEL_RECEIPTS, -1), DriverDocumentFragment::class.java
            )
            navDrawerItems.add(navDrawerItem)
        }

        navDrawerItem = NavDrawerItem(
            acctPropUtils, DRAWER_ITEM_SETTINGS,
            navMenuTitles[DRAWER_ITEM_SETTINGS], icons.getResourceId(DRAWER_ITEM_SETTINGS, -1), null
        )
        navDrawerItems.add(navDrawerItem)

        navDrawerItem = NavDrawerItem(
            acctPropUtils, DRAWER_ITEM_USER_HELP,
            navMenuTitles[DRAWER_ITEM_USER_HELP], icons.getResourceId(DRAWER_ITEM_USER_HELP, -1), null
        )
        navDrawerItems.add(navDrawerItem)

        navDrawerItem = NavDrawerItem(
            acctPropUtils, DRAWER_ITEM_LOGOUT,
            navMenuTitles[DRAWER_ITEM_LOGOUT], icons.getResourceId(DRAWER_ITEM_LOGOUT, -1), null
        )
        navDrawerItems.add(navDrawerItem)

        // The TypedArray is recycled only after every getResourceId call above has run.
        icons.recycle()

        // The adapter starts empty. Its contents come from updateDrawerSelection, first called
        // from onResume.
        val items: MutableList<NavDrawerItem> = ArrayList()
        fragmentsAdapter = NavDrawerAdapter(this, items)

        listViewDrawerItems = findViewById(R.id.navigation_items)
        listViewDrawerItems.onItemClickListener = NavDrawerItemClickListener()
        listViewDrawerItems.setAdapter(fragmentsAdapter)
    }

    /**
     * Removes the previous toggle before adding one, so repeated onStart calls never stack drawer
     * listeners. With the axis toolbar, the first toggle is kept and re-added. Otherwise, a fresh
     * ActionBarDrawerToggle is built on every start.
     */
    override fun onStart() {
        super.onStart()
        if (::drawerToggle.isInitialized) {
            drawerLayout.removeDrawerListener(drawerToggle)
        }
        if (resources.getBoolean(R.bool.use_axis_toolbar)) {
            if (!::drawerToggle.isInitialized) {
                val toggle = object : BaseDrawerToggle(
                    this,
                    drawerLayout,
                    toolbar!!,
                    R.string.app_name,
                    R.string.app_name
                ) {
                    override fun onDrawerOpened(drawerView: View) {
                        supportActionBar?.setDisplayHomeAsUpEnabled(false)
                        super.onDrawerOpened(drawerView)
                    }

                    override fun onDrawerClosed(drawerView: View) {
                        supportActionBar?.setDisplayHomeAsUpEnabled(false)
                        super.onDrawerClosed(drawerView)
                    }
                }
                toggle.syncIndicatorState()
                drawerToggle = toggle
            }
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        } else {
            val toggle = object : ActionBarDrawerToggle(
                this, drawerLayout,
                toolbar, R.string.app_name, R.string.app_name
            ) {
                override fun onDrawerOpened(drawerView: View) {
                    supportActionBar!!.setHomeActionContentDescription(R.string.navigation_open_drawer_description)
                    super.onDrawerOpened(drawerView)
                }

                override fun onDrawerClosed(drawerView: View) {
                    supportActionBar!!.setHomeActionContentDescription(R.string.navigation_drawer_open)
                    super.onDrawerClosed(drawerView)
                }
            }
            // syncState aligns the toolbar indicator with whether the drawer is currently open.
            toggle.syncState()
            drawerToggle = toggle
        }
        drawerLayout.addDrawerListener(drawerToggle)
    }

    /**
     * Sessions may have changed while paused, so they are reloaded before the observers are
     * registered. updateDrawerSelection then rebuilds the visible items and reselects.
     */
    override fun onResume() {
        super.onResume()
        reloadUserSessions()

        // notifyForDescendants is false, so only changes reported for these exact table URIs reach
        // the observer.
        contentResolver.registerContentObserver(VtContract.LoggedInUserTable.getUri(), false, observer)
        contentResolver.registerContentObserver(VtContract.UserTable.getUri(), false, observer)
        contentResolver.registerContentObserver(VtContract.AccountPropertyTable.getUri(), false, observer)
        userPrefs.addChangeListener(userPrefListener)

        updateDrawerSelection()
    }

    /**
     * Clears and refills the shared list, then sorts it by IUserSession's natural ordering before
     * notifying the adapter.
     */
    private fun reloadUserSessions() {
        userSessions.clear()
        userSessions.addAll(appState.getLoggedInSessions())
        userSessions.sort()
        accountAdapter.notifyDataSetChanged()
    }

    /**
     * With neither drawer open, Back first returns to the default item. If the default item is
     * already shown, Back moves the whole task to the background instead of finishing. With either
     * drawer open, Back closes both drawers and does nothing else.
     */
    override fun onBackPressed() {
        if (!drawerLayout.isDrawerOpen(settingsDrawer)) {
            if (!drawerLayout.isDrawerOpen(logsDrawer)) {
                if (currentDrawerItem != defaultDrawerItem.getType()) {
                    selectDrawerItem(defaultDrawerItem.getType(), fragmentsAdapter.getPosition(defaultDrawerItem))
                } else {
                    moveTaskToBack(true)
                }
                return
            }
        }
        drawerLayout.closeDrawer(logsDrawer)
        drawerLayout.closeDrawer(settingsDrawer)
    }

    override fun onPause() {
        super.onPause()
        contentResolver.unregisterContentObserver(observer)
        userPrefs.removeChangeListener(userPrefListener)
    }

    /**
     * Saves the type id rather than the list position, because positions shift as items are shown
     * or hidden.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (outState != null) {
            outState.putInt(this.defaultDrawerItemKey, currentDrawerItem)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Delivered on the main thread. The event's enabled flag is passed as the driving argument, so
     * a true value disables and relabels the footer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EnabledEvent) {
        updateMakePrimaryDriverFooter(event.isEnabled)
    }

    override fun onLogoutRequested(userSession: IUserSession) {
        validateLogout(userSession.account)
    }

    /**
     * Scans only the items currently in the adapter. It returns -1 when the type is not visible,
     * including when currentDrawerItem is still -1.
     */
    private fun findNavItemPosition(drawerItem: Int): Int {
        var i = 0
        val N: Int = fragmentsAdapter.count
        while (i < N) {
            val navItem: NavDrawerItem? = fragmentsAdapter.getItem(i)
            if (navItem != null && drawerItem == navItem.getType()) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * If drawerItem equals currentDrawerItem, only the highlight is refreshed. Content branches
     * replace the fragment and record the type. The dialog branches (locked DVIR, logout, switch
     * truck) move the highlight back to the current item's position. For example, with the tile at
     * position 0 current, tapping switch truck shows the dialog and re-checks row 0. The activity
     * branches keep the tapped row checked and leave currentDrawerItem unchanged.
     */
    private fun selectDrawerItem(drawerItem: Int, position: Int) {
        var position: Int = position
        if (currentDrawerItem != drawerItem) {
            if (drawerItem == DRAWER_ITEM_DVIR) {
                // DVIR is opened only when today's daily log is unlocked. If it is locked, the
                // uncertify dialog opens for that day's date instead.
                val drDay: IDriverDaily = hosAlg.getDailyAt(DateTime.now())
                if (drDay.isLocked) {
                    showUncertifyDialog(drDay.localDate)
                    position = findNavItemPosition(currentDrawerItem)
                } else {
                    val navItem: NavDrawerItem? = fragmentsAdapter.getItem(position)
                    if (navItem != null) {
                        val fragment: Fragment? = navItem.createFragment()
                        if (fragment != null) {
                            val args: Bundle = Bundle()
                            args.putBoolean("ARG_IS_FUEL_RECEIPT", true)
                            fragment.setArguments(args)
                            val transaction = supportFragmentManager.beginTransaction()
                            transaction.replace(R.id.frame_container, fragment)
                            transaction.commit()
                        }
                        title = navItem.getTitle()
                    }
                    currentDrawerItem = drawerItem
                }
            } else if (drawerItem == DRAWER_ITEM_FUEL_RECEIPTS) {
                val navItem: NavDrawerItem? = fragmentsAdapter.getItem(position)
                if (navItem != null) {
                    val fragment: Fragment? = navItem.createFragment()
                    if (fragment != null) {
                        val args: Bundle = Bundle()
                        args.putBoolean("ARG_IS_FUEL_RECEIPT", true)
                        fragment.setArguments(args)
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(R.id.frame_container, fragment)
                        transaction.commit()
                    }
                    title = navItem.getTitle()
                }
                currentDrawerItem = drawerItem
            } else if (drawerItem == DRAWER_ITEM_LOGOUT) {
                // Logout is delegated to validateLogout for the current account, and the highlight
                // returns to the current item.
                validateLogout(userSession.account)
                position = findNavItemPosition(currentDrawerItem)
            } else if (drawerItem == DRAWER_ITEM_LOG_REVIEW_MODE) {
                val intent: Intent = Intent(applicationContext, RoadsideInspectionStartActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else if (drawerItem == DRAWER_ITEM_SETTINGS) {
                val intent: Intent = Intent(applicationContext, AppPreferencesActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else if (drawerItem == DRAWER_ITEM_SWITCH_TRUCK) {
                val switchEquipmentDialog: SwitchEquipmentDialog =
                    SwitchEquipmentDialog.newInstance(true, null, true, SwitchEquipmentDialog.DialogAction.SWITCH)
                switchEquipmentDialog.show(supportFragmentManager, "switchTruckDialogFragment")
                position = findNavItemPosition(currentDrawerItem)
            } else if (drawerItem == DRAWER_ITEM_USER_HELP) {
                val intent: Intent = Intent(applicationContext, UserHelpActivity::class.java)
                intent.putExtra(HelpAndSupportFragment.helpPageUrlArgKey, getString(R.string.uh_url))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else {
                val navItem: NavDrawerItem? = fragmentsAdapter.getItem(position)
                if (navItem != null) {
                    val fragment: Fragment? = navItem.createFragment()
                    if (fragment != null) {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(R.id.frame_container, fragment)
                        transaction.commit()
                    }
                    title = navItem.getTitle()
                }
                currentDrawerItem = drawerItem
            }
        }
        // Runs even when nothing changed, so updateDrawerSelection can re-highlight the selection
        // after rebuilding the adapter.
        listViewDrawerItems.setItemChecked(position, true)
        listViewDrawerItems.setSelection(position)
    }

    override fun onManageClicked(dialog: DialogFragment) {
        startActivity(Intent(this, EquipmentActivity::class.java))
    }

    override fun onAccountNotFound(accountName: String) {
        reloadUserSessions()
        updateDrawerSelection()
    }

    /**
     * The settings drawer is closed in both cases, so the two drawers are never left open together
     * by this toggle.
     */
    fun toggleLogsDrawer() {
        if (drawerLayout.isDrawerOpen(logsDrawer)) {
            drawerLayout.closeDrawer(logsDrawer)
        } else {
            drawerLayout.openDrawer(logsDrawer)
        }
        drawerLayout.closeDrawer(settingsDrawer)
    }

    fun isSettingsDrawerOpen(): Boolean {
        return drawerLayout.isDrawerOpen(settingsDrawer)
    }

    /**
     * When the account list is shown, this only re-checks the refreshing session. Otherwise it
     * rebuilds the adapter from the visible items, keeps the current item if it is still visible,
     * and falls back to the default. If the tile itself is hidden, the first visible item becomes
     * the default. For example, if the current jobsite item becomes hidden, the tile is selected
     * instead.
     */
    private fun updateDrawerSelection() {
        if (isAccountListVisible) {
            val activePosition: Int = primaryAccountPosition
            listViewAccounts.setSelection(activePosition)
            listViewAccounts.setItemChecked(activePosition, true)
        } else {
            // Reset on every pass, so if the tile becomes visible again it becomes the default
            // again.
            defaultDrawerItem = tileSkinDrawerItem
            var previouslySelectedDrawerItem: NavDrawerItem = defaultDrawerItem
            fragmentsAdapter.clear()
            val adapterItems: MutableList<NavDrawerItem> = ArrayList()
            for (i: NavDrawerItem in navDrawerItems) {
                if (i.isVisible(userPrefs, enableEldFeatures)) {
                    adapterItems.add(i)
                    if (i.getType() == currentDrawerItem) {
                        previouslySelectedDrawerItem = i
                    }
                }
            }
            fragmentsAdapter.addAll(adapterItems)

            // If the default drawer item is not visible it will be replaced with the first available
            if (!defaultDrawerItem.isVisible(userPrefs, enableEldFeatures)) {
                defaultDrawerItem = fragmentsAdapter.getItem(0)
            }

            if (!previouslySelectedDrawerItem.isVisible(userPrefs, enableEldFeatures)) {
                previouslySelectedDrawerItem = defaultDrawerItem
            }

            val drawerItem: Int = previouslySelectedDrawerItem.getType()
            this.selectDrawerItem(drawerItem, fragmentsAdapter.getPosition(previouslySelectedDrawerItem))
            this.title = previouslySelectedDrawerItem.getTitle()

            // While roadside inspection mode is set, every rebuild of the navigation list starts
            // the roadside start activity again.
            if (devicePrefs.isRoadsideInspectionMode) {
                val intent: Intent = Intent(this, RoadsideInspectionStartActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Only VISIBLE counts. showAddAccount sets the list to INVISIBLE, which reads as false here.
     */
    private val isAccountListVisible: Boolean
        get() {
            return listViewAccounts.visibility == View.VISIBLE
        }

    /**
     * Swaps which list occupies the drawer and then refreshes the selection for the newly shown
     * list. Both this method and showAddAccount are reached only through the companion's
     * openDrawer and closeDrawer.
     */
    private fun showAccountList() {
        listViewDescription.setText(getString(R.string.show_view_list))
        listViewAccounts.setVisibility(View.VISIBLE)
        listViewDrawerItems.setVisibility(View.INVISIBLE)
        updateDrawerSelection()
    }

    private fun showAddAccount() {
        listViewDescription.setText(getString(R.string.add_change_account))
        listViewAccounts.setVisibility(View.INVISIBLE)
        listViewDrawerItems.setVisibility(View.VISIBLE)
        updateDrawerSelection()
    }

    /**
     * Returns the index of the first session whose isRefreshing flag is true, or -1 when no
     * session has it set.
     */
    private val primaryAccountPosition: Int
        get() {
            var position: Int = 0
            while (position < userSessions.size) {
                if (userSessions.get(position).isRefreshing) {
                    return position
                }
                ++position
            }
            return -1
        }

    /**
     * The footer is disabled, and its title changed, when the driving flag is true or the
     * background session's first history event is Driving. Visibility is decided separately: the
     * footer is hidden whenever the current session is active.
     */
    private fun updateMakePrimaryDriverFooter(driving: Boolean) {
        var eventEnabled: Boolean = true

        val firstEvent: EventType = backgroundSession.hosAlgorithm.firstHistory.eventType
        if (driving || firstEvent == EventType.Driving) {
            eventEnabled = false
            val textView: TextView = makePrimaryDriverFooter.findViewById<View>(R.id.drawer_title) as TextView
            textView.setText(R.string.updated_string_id)
        }

        val visibility: Int
        if (userSession.isActive) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }

        makePrimaryDriverFooter.setVisibility(visibility)
        makePrimaryDriverFooter.setEnabled(eventEnabled)
    }

    private fun showUncertifyDialog(localDate: LocalDate) {
        val dialog: UncertifyLogDialog = UncertifyLogDialog.newInstance(localDate)
        dialog.show(supportFragmentManager, "ConfirmUncertifyDialog")
    }

    /**
     * Confirmation switches the active account to the current session's username, passing true.
     */
    override fun onPositive(dialog: DialogFragment) {
        appState.switchActiveAccount(userSession.username, true)
    }

    /**
     * The authenticated account becomes active, and the dialog's codriver flag is passed through
     * unchanged.
     */
    override fun onAccountAuthenticated(accountName: String, dialog: DriverAuthenticationDialog, isCodriver: Boolean) {
        appState.switchActiveAccount(accountName, isCodriver)
    }

    /**
     * The position is an adapter position, so it maps straight to the visible item. The settings
     * drawer is closed after every selection.
     */
    private inner class NavDrawerItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val navItem: NavDrawerItem? = fragmentsAdapter.getItem(position)
            selectDrawerItem(navItem!!.getType(), position)
            drawerLayout.closeDrawer(settingsDrawer)
        }
    }

    /**
     * Tapping the current primary row does nothing. For any other row, the check mark is put back
     * on the primary row and an authentication dialog opens. The actual switch happens only later,
     * in onAccountAuthenticated.
     */
    private inner class AccountItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (position != primaryAccountPosition) {
                val userSession: IUserSession = accountAdapter.getItem(position)
                val listView: ListView = parent as ListView
                listView.setItemChecked(primaryAccountPosition, true)
                val authDialog =
                    DriverAuthenticationDialog.newInstance(userSession.username, false)
                authDialog.show(this@MainActivityDrawer.supportFragmentManager, "SwitchDriverAuthenticationDialog")
            }
        }
    }

    /**
     * Static forwarders to private members for code that holds a drawer reference. openDrawer and
     * closeDrawer swap the account and navigation lists rather than moving the DrawerLayout, and
     * isDrawerOpen reports whether the account list is visible.
     */
    companion object {
        @JvmStatic fun refreshLoggedInUser(drawer: MainActivityDrawer) = drawer.reloadUserSessions()
        @JvmStatic fun getUserSessions(drawer: MainActivityDrawer): List<IUserSession> = drawer.userSessions
        @JvmStatic fun getAccountHelper(drawer: MainActivityDrawer): UserPermissionChecker = drawer.userUtils
        @JvmStatic fun setDrawerItems(drawer: MainActivityDrawer, enableEldFeatures: Boolean) { drawer.enableEldFeatures = enableEldFeatures }
        @JvmStatic fun updateDrawer(drawer: MainActivityDrawer) = drawer.updateDrawerSelection()
        @JvmStatic fun refreshAccountProperties(drawer: MainActivityDrawer) = drawer.setupAccountSection()
        @JvmStatic fun getPreferenceKeys(drawer: MainActivityDrawer): Set<String> = drawer.drawerPrefNames
        @JvmStatic fun isDrawerOpen(drawer: MainActivityDrawer): Boolean = drawer.isAccountListVisible
        @JvmStatic fun openDrawer(drawer: MainActivityDrawer) = drawer.showAccountList()
        @JvmStatic fun closeDrawer(drawer: MainActivityDrawer) = drawer.showAddAccount()

        /**
         * Each value is unique (0 to 10) and serves both as an item type and as an index into the
         * navigation title and icon resource arrays.
         */
        private val DRAWER_ITEM_HOURS_OF_SERVICE_TILE: Int = 2
        val DRAWER_ITEM_JOBSITE: Int = 3
        val DRAWER_ITEM_DVIR: Int = 6
        val DRAWER_ITEM_WORKORDER: Int = 7
        val DRAWER_ITEM_SWITCH_TRUCK: Int = 8
        val DRAWER_ITEM_LOG_REVIEW_MODE: Int = 9
        val DRAWER_ITEM_DOCUMENTS: Int = 0
        private val DRAWER_ITEM_FUEL_RECEIPTS: Int = 1
        private val DRAWER_ITEM_SETTINGS: Int = 5
        private val DRAWER_ITEM_USER_HELP: Int = 10
        private val DRAWER_ITEM_LOGOUT: Int = 4
    }
}
