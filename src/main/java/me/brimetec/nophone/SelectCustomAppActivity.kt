/*
 * Lets the user pick an installed, launchable app for one of three numbered slots and saves the
 * choice as JSON in shared preferences. onCreate reads the theme flag and the slot number, shows
 * any saved app name as the search hint, then starts a background task that queries launcher
 * activities. When that task finishes, the adapter is built, attached and given an empty filter so
 * that the full list appears. Typing in the search box reruns the adapter's filter, whose results
 * replace the displayed rows, and tapping a row writes that app under the slot's key.
 */
package me.brimetec.nophone

import com.google.gson.Gson

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_select_custom_app.*

class SelectCustomAppActivity : AppCompatActivity() {
    private val gson = Gson()
    // Replaced by the loaded list in onAppsLoaded; the adapter keeps this same list as its
    // unfiltered source.
    private var apps: List<CustomAppData> = ArrayList()
    // Assigned in onAppsLoaded, after the background load has finished.
    private lateinit var appListAdapter: AppListAdapter
    private var darkThemeEnabled: Boolean = false
    private lateinit var sharedPreferences: SharedPreferences
    // Assigned only when a saved JSON entry exists for this slot.
    private lateinit var customApp: CustomAppData
    // Preference key picked from the slot: 1, 2 and 3 map to the first, second and third custom
    // app keys.
    private lateinit var appSaveKey: String
    private var appSlot: Int = 0

    // Paints the window background dark and tints the clock, search field, clear label, title and
    // progress spinner with the light color.
    private fun applyDarkTheme(){
        val colorDark = ContextCompat.getColor(this, R.color.colorDark)
        val colorLight = ContextCompat.getColor(this, R.color.colorLight)

        window.decorView.setBackgroundColor(colorDark)
        customAppTextClock.setTextColor(colorLight)
        customAppSearchEditText.setTextColor(colorLight)
        clearCustomApp.setTextColor(colorLight)
        customAppTitle.setTextColor(colorLight)
        listLoadingProgressBar.indeterminateTintList = ColorStateList.valueOf(colorLight)
        customAppSearchEditText.setHintTextColor(colorLight)
        customAppSearchEditText.setTextColor(colorLight)
        ViewCompat.setBackgroundTintList(customAppSearchEditText, ColorStateList.valueOf(colorLight))
    }

    fun getSharedPref(): SharedPreferences { return sharedPreferences }
    fun isDarkTheme(): Boolean { return darkThemeEnabled }
    fun getAppSaveKey(): String { return appSaveKey }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_custom_app)

        // The theme flag and the three slot entries are all read from this one private preference
        // file.
        sharedPreferences = getSharedPreferences(getString(R.string.save_shared_preference), Context.MODE_PRIVATE)
        darkThemeEnabled =
                sharedPreferences.getBoolean(getString(R.string.save_is_dark_theme_enabled), false)

        if(darkThemeEnabled) {
            applyDarkTheme()
        }

        // The slot number comes from the "number" extra and is 0 when the extra is absent.
        appSlot = intent.getIntExtra("number", 0)
        if(appSlot == 1){
            appSaveKey = getString(R.string.save_first_custom_app)
        } else if(appSlot == 2){
            appSaveKey = getString(R.string.save_second_custom_app)
        } else if(appSlot == 3){
            appSaveKey = getString(R.string.save_third_custom_app)
        }

        // Null when nothing is saved for this slot, in which case the hint is left unchanged.
        var saveCustomAppJSON = sharedPreferences.getString(appSaveKey, null)
        if(saveCustomAppJSON != null){
            customApp = gson.fromJson(saveCustomAppJSON, CustomAppData::class.java)
            customAppSearchEditText.hint = customApp.appName
        }

        // The adapter does not exist until this task's onPostExecute has run.
        LoadAppsTask(this).execute() // loads the installed apps in the background
        customAppSearchEditText.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            // Each edit refilters using the whole current text. Filter does the matching on its
            // own worker thread and delivers publishResults on the main thread.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                appListAdapter.filter.filter(s.toString())
            }

        })
        // Position indexes the filtered list, because getItem reads filteredApps. For example,
        // after typing "cam", position 0 is the first app whose name contains "cam".
        appsListView.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->

                    val appData = appListAdapter.getItem(position) as CustomAppData
                    // Setting the text fires onTextChanged, so the list is refiltered down to
                    // names that contain the chosen name.
                    customAppSearchEditText.setText(appData.appName)

                    // Stored as Gson JSON, the same form that onCreate parses back with fromJson.
                    var appDataJSON = gson.toJson(appData)
                    var preferenceEditor = sharedPreferences.edit()
                    preferenceEditor.putString(appSaveKey, appDataJSON)
                    preferenceEditor.commit() // so that the changes persist. If this is not done, then the changes will not persist.
                }
    }

    // Keeps the full appList but exposes only filteredApps. filteredApps starts empty, so the
    // count is 0 until a filter result is published. When highlightText is true, the row text is
    // drawn in the light color.
    private class AppListAdapter(private val context: Context,
                                 private val itemLayoutRes: Int,
                                 private var appList: List<CustomAppData>,
                                 private var highlightText: Boolean
    ): BaseAdapter(), Filterable {

        private var filteredApps: List<CustomAppData> = ArrayList()
        private var appFilter: AppFilter = AppFilter()

        fun getAppList(): List<CustomAppData> {
            return appList
        }
        fun setFilteredApps(filteredApps: List<CustomAppData>) {
            this.filteredApps = filteredApps
        }

        override fun getCount(): Int {
            return filteredApps.size
        }

        override fun getFilter(): Filter {
            return appFilter
        }

        override fun getItem(position: Int): Any {
            return filteredApps[position]
        }

        /**
         * The id is just the position in the filtered list, not a stable id for an app.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Inflates a new row on every call instead of reusing convertView, and returns the
         * TextView found inside the inflated layout rather than the layout root.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(itemLayoutRes, null)
            val colorLight = ContextCompat.getColor(context, R.color.colorLight)

            val appNameTextView = view.findViewById<TextView>(R.id.appNameTextView)
            appNameTextView.text = filteredApps[position].appName
            if(highlightText){
                appNameTextView.setTextColor(colorLight)
            }

            return appNameTextView
        }

        private inner class AppFilter: Filter(){
            /**
             * Does a case-insensitive substring match; for example, "cam" matches both "Camera"
             * and "My Camera". A constraint that is empty or all whitespace skips matching.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val query = constraint.toString().toLowerCase()
                val filterResults = FilterResults()

                val filteredApps: MutableList<CustomAppData>
                if(!constraint!!.isBlank()) {
                    filteredApps = mutableListOf()
                    for(app in getAppList()) {
                        if(app.appName.contains(query, ignoreCase = true)) {
                            filteredApps += app
                        }
                    }
                    filterResults.values = filteredApps
                    filterResults.count = filteredApps.size
                } else {
                    // The blank case returns the adapter's own appList reference, so every loaded
                    // app is shown.
                    filterResults.values = getAppList()
                    filterResults.count = getAppList().size
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The published list replaces filteredApps, and notifyDataSetChanged makes the
                // ListView redraw its rows from it.
                val resultList = results!!.values as MutableList<CustomAppData>
                setFilteredApps(resultList)
                notifyDataSetChanged()
            }
        }
    }

    // An inner class, so it can reach the activity's views, fields and isDarkTheme. The context it
    // is given is the activity, which is passed on to the adapter.
    private inner class LoadAppsTask(private val context: Context): AsyncTask<Void, Void, List<CustomAppData>>() {
        override fun doInBackground(vararg params: Void?): List<CustomAppData> {
            return loadInstalledApps()
        }

        override fun onPostExecute(result: List<CustomAppData>) {
            onAppsLoaded(result)
        }

        private fun loadInstalledApps(): List<CustomAppData> {
            val context = applicationContext
            val packageManager = context.packageManager

            // Matches only activities that have a launcher entry. One CustomAppData is added per
            // matching activity, so an app with two launcher activities appears twice under the
            // same label.
            val intent = Intent(Intent.ACTION_MAIN, null)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)

            val list = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA)

            val appList: MutableList<CustomAppData> = mutableListOf()
            for(ri in list) {
                val packageName = ri.activityInfo.applicationInfo.packageName
                // loadLabel is called on the application info, so the row shows the app's label
                // rather than the activity's.
                val appName = ri.activityInfo.applicationInfo.loadLabel(packageManager).toString()
                appList.add(CustomAppData(appName, packageName))
            }

            return appList
        }

        private fun onAppsLoaded(appsList: List<CustomAppData>) {
            this@SelectCustomAppActivity.apps = appsList
            this@SelectCustomAppActivity.appListAdapter = AppListAdapter(this.context, R.layout.app_list_item, this@SelectCustomAppActivity.apps, isDarkTheme())
            appsListView.adapter = appListAdapter
            // An empty filter publishes the whole list; without this call the list stays empty
            // until the user types.
            appListAdapter.filter.filter("")

            // Hides the spinner and reveals the search input once the list is ready.
            listLoadingProgressBar.visibility = View.GONE
            customAppInputContainer.visibility = View.VISIBLE
        }
    }
}
