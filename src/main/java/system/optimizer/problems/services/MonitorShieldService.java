/*
 * Checks installed apps against rules and keeps the apps it flags in a persisted MenaceCache. On
 * creation it loads three asset lists: a package allow list, a package block list for activity
 * checks and a set of permission rules. It then uses these lists either for one package, when a
 * package-added intent arrives, or for every installed package in scanInstalledPackages. The
 * PersistentState dirty flag is set by the first finished full scan, and checkPackage reads it to
 * decide whether a hit is cached and which screen its notification opens. clearMenaces moves
 * everything in the cache into the user whitelist, so those apps are skipped from then on.
 */
package system.optimizer.problems.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import system.optimizer.R;
import system.optimizer.helpers.AppSettings;
import system.optimizer.problem.contract.Problem;
import system.optimizer.problem.impl.ActivityRule;
import system.optimizer.problem.impl.AppProblem;
import system.optimizer.problem.impl.MenaceCache;
import system.optimizer.problem.impl.PersistentState;
import system.optimizer.problem.impl.ProblemUtils;
import system.optimizer.problem.impl.UserWhitelist;
import system.optimizer.problem.impl.WhitelistEntry;
import system.optimizer.problem.util.AppLabels;
import system.optimizer.problem.util.MenaceListHelper;
import system.optimizer.problems.activities.ScanningActivity;
import system.optimizer.problems.activities.ThreatsActivity;

public class MonitorShieldService extends Service {

    /**
     * registerClient overwrites any earlier callback; onMenaceFound comes from checkPackage and
     * onScanFinished from scanInstalledPackages, both on whatever thread called those methods.
     */
    public interface ClientCallback
	{
		public void onMenaceFound(Problem appProblem);
        public void onScanFinished(List<PackageInfo> packages, Set<Problem> menaces);
    }

	/**
	 * Has no members, so a bound client gets only a plain Binder from onBind.
	 */
	public class LocalBinder extends Binder {

    }

	/**
	 * Filled by loadLists; packages that match an entry here are skipped by both checkPackage and
	 * scanInstalledPackages.
	 */
	Set<WhitelistEntry> whiteList;
	Set<WhitelistEntry> blackList;
	/**
	 * Permission rules from permissions.json, each holding a permission name and its "dangerous"
	 * int.
	 */
	Set<ActivityRule> dangerousPermissions;
	public static final String TAG="OptimizerAv-Monitor";
	private final IBinder binder = new LocalBinder();
	ClientCallback client = null;
	MenaceCache menaceCache = null;
	UserWhitelist userWhiteList = null;
	AppSettings scanPrefs;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no service object is alive.
	 */
	public static MonitorShieldService instance;

	
	@Override
	public IBinder onBind(Intent intent) {
		
		return binder;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		instance=this;
		Log.d(TAG, "onCreate");
		scanPrefs = new AppSettings(this.getApplicationContext());
		// onCreate runs before any onStartCommand, so the lists are ready when the first package
		// event is handled.
		loadLists();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance=null;
		Log.d(TAG, "onDestroy");
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if( intent == null )
			return START_NOT_STICKY;

		String action = intent.getStringExtra("action");
		String packageName = intent.getStringExtra("packageName");
		
		Log.d(TAG,"onStartCommand "+(action!=null?action:"null")+" package "+(packageName!=null?packageName:"null"));
		// Only the two package action strings are handled; any other action, or a missing
		// packageName, is just logged.
		if( packageName != null )
		{
			if( "android.intent.action.PACKAGE_ADDED".equals(action) )
				onPackageAdded(packageName);
			else
				if( "android.intent.action.PACKAGE_FULLY_REMOVED".equals(action) )
					onPackageRemoved(packageName);
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// intents are still pending.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Each asset is parsed in its own try block, so a JSONException in one file leaves that set
	 * holding only the entries read before the error, and the other files still load. Each file is
	 * an object with a "data" array, whose items carry "packageName", or "permissionName" and
	 * "dangerous".
	 */
	private void loadLists()
	{
		whiteList= new HashSet<WhitelistEntry>();
		blackList= new HashSet<WhitelistEntry>();
		dangerousPermissions = new HashSet<ActivityRule>();
		userWhiteList = new UserWhitelist(this);
		menaceCache = new MenaceCache(this);
		
		JSONObject listObject;

		try {
			listObject = new JSONObject(AppLabels.readAssetText(this, "whiteList.json"));
			JSONArray dataArray = listObject.getJSONArray("data");
			for( int i=0; i < dataArray.length(); i++ )
			{
				JSONObject object = dataArray.getJSONObject(i);
				whiteList.add(new WhitelistEntry(object.getString("packageName")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		try {
			listObject = new JSONObject(AppLabels.readAssetText(this, "blackListActivities.json"));
			JSONArray dataArray = listObject.getJSONArray("data");
			for( int i=0; i < dataArray.length(); i++ )
			{
				JSONObject object = dataArray.getJSONObject(i);
				blackList.add(new WhitelistEntry(object.getString("packageName")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			listObject = new JSONObject(AppLabels.readAssetText(this, "permissions.json"));
			JSONArray dataArray = listObject.getJSONArray("data");
			for( int i=0; i < dataArray.length(); i++ )
			{
				JSONObject object = dataArray.getJSONObject(i);
				dangerousPermissions.add(new ActivityRule(object.getString("permissionName"), object.getInt("dangerous")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on a copy, so the caller's list is unchanged. The index only advances when nothing is
	 * removed, so neighbouring matches are all dropped. For example, with [a,b,c] and an entry
	 * matching a and b: i=0 removes a, i=0 removes b, i=0 keeps c, then i=1 ends the loop.
	 */
	protected List<PackageInfo> filterPackages(List<PackageInfo> packages, Set<? extends WhitelistEntry> whiteList) {

		List<PackageInfo> list = new ArrayList<PackageInfo>(packages);
		
		for( WhitelistEntry entry : whiteList )
		{
			String packageName = entry.getPackageName();
			for( int i=0; i<list.size(); )
				if( AppLabels.matchesPackage(list.get(i).packageName, packageName) )
					list.remove(i);
				else
					i++;
		}
		
		return list;
	}

	public long getLastScanTime()
	{
		return scanPrefs.getLastScan();
	}
	
	public MenaceCache getMenaceCache()
	{
		return menaceCache;
	}
	
	public UserWhitelist getUserWhiteList()
	{
		return userWhiteList;
	}

	public void onPackageAdded(String packageName)
	{
		Log.d( TAG,"onPackageAdded "+packageName );
		checkPackage(packageName);
	}
	
	public void onPackageRemoved(String packageName)
	{
		Log.d( TAG,"onPackageRemoved "+packageName );
		if( MenaceListHelper.removePackage(menaceCache,packageName) )
			Log.e(TAG,packageName+" was removed from menace list because it was uninstalled.");
		else
			Log.e(TAG,packageName+" could no be removed from menaceCache while being uninstalled.");
		
		// Saved whether or not removePackage reported a removal.
		menaceCache.save();
	}

	public void registerClient(ClientCallback client) {

		this.client = client;
		Log.d(TAG, "registerClient");
	}

	/**
	 * Whitelist checks run before the package lookup. A package that can't be found, for example
	 * one already uninstalled, returns without a notification.
	 */
	public void checkPackage(String packageName)
	{
		PersistentState persistentState = PersistentState.getInstance(this);

		// getLaunchIntentForPackage returns null for packages with no launcher activity; this
		// intent is used only for the safe notification.
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);

		String appName = AppLabels.getAppName(this, packageName);
		if( ProblemUtils.matchesWhitelist(packageName, whiteList) ||
				ProblemUtils.containsProblem(packageName, userWhiteList.getEntries()) )
			return;

		PackageInfo packageInfo = null;
		try {
			packageInfo = AppLabels.getPackageInfo(this,packageName,PackageManager.GET_ACTIVITIES|PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException ex ) { /* packageInfo stays null */ }

		if( packageInfo == null )
			return;

		AppProblem appProblem = new AppProblem( packageInfo.packageName );

		List<ActivityInfo> menaceActivities = new ArrayList<ActivityInfo>();
		ProblemUtils.addActivityProblems(packageInfo, appProblem, blackList, menaceActivities);
		ProblemUtils.addMatchingRules(packageInfo, appProblem, dangerousPermissions);
		ProblemUtils.updateInstalled(this, appProblem);

		if( appProblem.isMenace() )
		{
			try {
				Log.d( TAG,"Menace found: "+appProblem.toJson().toString()+" total menaces "+menaceCache.size()+" first scan done: "+persistentState.isDirty());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// isDirty is read here and again when the target activity is picked, so the two agree.
			// Before the first scan, a hit reaches only the callback and a notification that opens
			// ScanningActivity. After it, the hit is also cached and the notification opens
			// ThreatsActivity.
			if( persistentState.isDirty() )
			{
				menaceCache.add(appProblem);
				menaceCache.save();
			}

			if( client != null )
				client.onMenaceFound(appProblem);

			Class<?> targetActivity = persistentState.isDirty() ? ThreatsActivity.class : ScanningActivity.class;
			Intent menaceIntent = new Intent(this, targetActivity);
			menaceIntent.putExtra("OpenPackage", packageName);
			// CLEAR_TOP makes an existing instance of the target activity in the task receive this
			// intent, and the activities above it are closed.
			menaceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AppLabels.showPackageNotification(this, appName, packageName, String.format(this.getString(R.string.app_is_menace_ticker),appName), null, true, menaceIntent);
		}
		else
		{
			String safeDetails = this.getString(R.string.app_is_safe_details);
			AppLabels.showPackageNotification(this, appName, packageName, String.format(this.getString(R.string.app_is_safe_ticker),appName), safeDetails, false, intent);
		}
	}
	
	/**
	 * Runs entirely on the calling thread: it reads every installed package, narrows them to
	 * potentially bad apps, drops whitelisted ones and collects problems. It then replaces the
	 * cache, notifies the client and marks the scan time.
	 */
	public void scanInstalledPackages()
	{
		List<PackageInfo> packages = AppLabels.getInstalledPackages(this,PackageManager.GET_ACTIVITIES|PackageManager.GET_PERMISSIONS);

		// Takes the app's own package out of the list before any checks.
		for( int i=0; i< packages.size(); i++ )
			if( "system.optimizer".equals(packages.get(i).packageName) )
				packages.remove(i);
		
		List<PackageInfo> potentiallyBadApps = AppLabels.getPotentiallyBadApps(this,packages);
		/* create a list of found problems */
		Set<Problem> problems = new HashSet<Problem>();
		Log.d(TAG,"potentially bad apps "+potentiallyBadApps.size()+", user white list "+userWhiteList.size());
		
		potentiallyBadApps = filterPackages( potentiallyBadApps, whiteList );
		
		// Applies the built-in list first, then the user whitelist converted into WhitelistEntry
		// objects.
		potentiallyBadApps = filterPackages( potentiallyBadApps, MenaceListHelper.getWhitelistEntries(userWhiteList) );
		
		Log.d(TAG,"potentially bad apps after white list filter "+potentiallyBadApps.size());
		
		// All four steps add into the same problems set; addSystemProblems also receives
		// userWhiteList.
		ProblemUtils.collectAppProblems( potentiallyBadApps, blackList, problems);
		ProblemUtils.collectRuleProblems( potentiallyBadApps, dangerousPermissions, problems );
		ProblemUtils.updateInstallState( this, potentiallyBadApps, problems );
		ProblemUtils.addSystemProblems( this, userWhiteList, problems );
		
		// The cache is replaced wholesale, so anything cached by checkPackage since the last scan
		// is kept only if this scan finds it again.
		menaceCache.clear();
		menaceCache.addAll( problems );
		menaceCache.save();
		
		if( client != null )
		{
			Log.d(TAG,"calling client interface with "+problems.size()+" menaces, "+menaceCache.size()+" containing in the cache");
			// The client gets the full package list, not the filtered one.
			client.onScanFinished( packages, problems );
		}

		// Milliseconds since the epoch, read back by getLastScanTime.
		scanPrefs.setLastScan(Calendar.getInstance().getTimeInMillis());
		// The first finished scan lets checkPackage cache menaces from now on.
		PersistentState.getInstance(this).setDirty(true);
		PersistentState.getInstance(this).save(this);
	}

	/**
	 * The user whitelist is saved before the cache is emptied, so the cleared problems are
	 * excluded by later checks and scans.
	 */
	public void clearMenaces() {
		for (Problem problem : menaceCache.getEntries()) {
			userWhiteList.add(problem);
		}
		userWhiteList.save();

		menaceCache.clear();
		menaceCache.save();
	}
}
