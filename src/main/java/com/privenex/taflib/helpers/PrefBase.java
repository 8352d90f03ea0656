/*
 * Abstract preferences store whose subclasses supply typed get and put by one or two keys, import
 * and export, and preference summaries. The base class owns a background HandlerThread on which
 * the putAsync variants and listener notifications run. Each constructor settles mContext and then
 * calls init, which starts the thread before it creates the listener and disabled-key lists.
 * notifyListeners skips any key added through disableCallbackForKey and posts one callback per
 * listener. Static helpers rewrite a ListPreference's entries by marking or removing items by
 * value.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.types.WeakArrayList;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PrefBase {
    /**
     * Set once in startThreads; volatile so other threads see the assigned thread and handler.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;

    public interface PrefsListener {
        public void onPrefChanged(String key);
    }
    /**
     * Keys for which notifyListeners does nothing until enableCallbackForKey removes them.
     */
    protected List<String> mDisabledCallbackKeys;
    /**
     * Listeners that notifyListeners walks, posting one callback for each.
     */
    protected WeakArrayList<PrefsListener> mPrefsListeners;

    static public String TAG = "PrefBase";

    protected Context mContext;
    public PrefBase(){
        mContext = Gtaf.getContext();
        init();

    }

    /**
     * Keeps the application context rather than the given one, so no Activity is held. Falls back
     * to Gtaf's context; if both are null, mContext stays null.
     */
    public PrefBase(Context context){
        if (context != null) {
            mContext = context.getApplicationContext();
        }else if (Gtaf.getContext() != null) {
            mContext = Gtaf.getContext();
        }

        init();
    }

    /**
     * The thread starts first so that mAsyncHandler is set before any putAsync or notifyListeners
     * call can use it.
     */
    private void init(){
        startThreads();
        mPrefsListeners = new WeakArrayList<>();
        mDisabledCallbackKeys = new CopyOnWriteArrayList<>();
    }


    // Appends the mark to the entries whose values are in proValues.
    public static void markItemsAsPro(ListPreference listPreference, String[] entries, String[] entryValues, List<String> proValues, String mark){
        // Works on copies so the caller's arrays stay unchanged. For example, entries
        // {"Basic","Extra"}, values {"b","x"}, proValues {"x"} and mark "(Pro)" give
        // {"Basic","Extra (Pro)"}. The loop is sized by the values, so entries must be at least as
        // long.
        List<String> entries2 = new CopyOnWriteArrayList<>(Arrays.asList(entries));
        List<String> entryValues2 = new CopyOnWriteArrayList<>(Arrays.asList(entryValues));

        for (int i=0;i<entryValues2.size();i++){
            String value = entryValues2.get(i);
            String entry = entries2.get(i);
            if (proValues.contains(value)) {
                entries2.set(i, entry + " " + mark);
            }
        }

        // On an empty list, toArray returns the one-slot array itself with a null in it; otherwise
        // it returns a new array of the list's size.
        listPreference.setEntries(entries2.toArray(new String[1]));
        listPreference.setEntryValues(entryValues2.toArray(new String[1]));

    }


    /**
     * Drops every entry whose value is in values2remove and keeps entries and values paired by
     * index.
     */
    public static void removeListPrefItems(ListPreference listPreference, String[] entries, String[] entryValues, List<String> values2remove){

        List<String> entries2 = new CopyOnWriteArrayList<>(Arrays.asList(entries));
        List<String> entryValues2 = new CopyOnWriteArrayList<>(Arrays.asList(entryValues));

        // Iterates over a snapshot, so removal goes through the list itself.
        Iterator<String> iter = entryValues2.iterator();
        while (iter.hasNext()){
            String value = iter.next();
            if (values2remove.contains(value)){
                // The entry is removed at the value's index before the value is removed, while
                // that index still points at the pair. For example, values {"a","b","c"} with "b"
                // removed drop index 1 from both lists. With duplicate values, indexOf hits the
                // first remaining copy each time, which keeps the lists aligned.
                entries2.remove(entryValues2.indexOf(value));
                entryValues2.remove(value);
            }

        }
        listPreference.setEntries(entries2.toArray(new String[1]));
        listPreference.setEntryValues(entryValues2.toArray(new String[1]));

    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void onCreate(int mode ){
    }

    protected abstract String getSharedPreferencesName();


    /**
     * The default export is empty and the default import does nothing; only subclasses give them
     * content.
     */
    public String exportToString() {
        return "";
    }

    public void importFromString(String settings) {

    }


    /**
     * The contains check keeps a key from being listed twice.
     */
    protected void  disableCallbackForKey(String key){
        if (!mDisabledCallbackKeys.contains(key)){
            mDisabledCallbackKeys.add(key);
        }
    }

    protected void  enableCallbackForKey(String key){
        if (mDisabledCallbackKeys.contains(key)){
            mDisabledCallbackKeys.remove(key);
        }
    }


    private void startThreads(){

        // getLooper waits until the thread's looper exists. The handler bound to it runs posted
        // runnables one at a time, in the order they were posted.
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
    }

    public void addPrefsListener(PrefsListener listener){
        mPrefsListeners.addUnique(listener);

    }
    public void removePrefsListener(PrefsListener listener){
        mPrefsListeners.remove(listener);
    }


    public abstract boolean getBoolean(String key, boolean def);

    public abstract int getInt(String key, int def);

    public abstract long getLong(String key, long def);

    public abstract float getFloat(String key, float def);

    public abstract String getString(String key, String def);


    public abstract void put(String key, boolean var);

    public abstract void put(String key, int var);

    public abstract void put(String key, long var);

    public abstract void put(String key, float var);
    public abstract void put(String key, String var);


    /**
     * Two-key variants; how key1 and key2 combine is up to each subclass.
     */
    public abstract boolean getBoolean(String key1, String key2, boolean def);

    public abstract int getInt(String key1, String key2, int def);

    public abstract long getLong(String key1, String key2, long def);

    public abstract float getFloat(String key1, String key2, float def);

    public abstract String getString(String key1, String key2, String def);


    public abstract void put(String key1, String key2, boolean var);

    public abstract void put(String key1, String key2, int var);

    public abstract void put(String key1, String key2, long var);

    public abstract void put(String key1, String key2, float var);

    public abstract void put(String key1, String key2, String var);

    public abstract boolean prefsAvailable();

    public abstract boolean isAvailable();



    public abstract boolean contains(String key1, String key2);

    public abstract boolean contains(String key);

    /**
     * Queues the write on the background thread and returns at once. Because there is one looper,
     * queued writes apply in call order. The write is skipped if there is no handler.
     */
    public void putAsync(final String key, final boolean var){
        if (mAsyncHandler != null){
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    put(key,var);
                }
            });

        }
    }

    /**
     * Same queuing as the boolean variant; the int overload of put runs later on the background
     * thread.
     */
    public void putAsync(final String key, final int var){
        if (mAsyncHandler != null){
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    put(key,var);
                }
            });
        }

    }

    public void putAsync(final String key, final long var){
        if (mAsyncHandler != null){
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    put(key,var);
                }
            });

        }


    }

    public void putAsync(final String key, final float var){
        if (mAsyncHandler != null){
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    put(key,var);
                }
            });

        }

    }
    public void putAsync(final String key, final String var){
        if (mAsyncHandler != null){
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    put(key,var);
                }
            });

        }

    }

    /**
     * Two-key form of putAsync; the queued put runs in order with the single-key writes.
     */
    public void putAsync(final String key1, final String key2, final boolean var){
        if (mAsyncHandler != null){
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    put(key1, key2,var);
                }
            });

        }
    }

    public void putAsync(final String key1, final String key2, final int var){
        if (mAsyncHandler != null){
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    put(key1, key2,var);
                }
            });

        }

    }

    public void putAsync(final String key1, final String key2, final long var){
        if (mAsyncHandler != null){
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    put(key1, key2,var);
                }
            });

        }


    }

    public void putAsync(final String key1, final String key2, final float var){
        if (mAsyncHandler != null){
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    put(key1, key2,var);
                }
            });

        }

    }
    public void putAsync(final String key1, final String key2, final String var){
        if (mAsyncHandler != null){
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    put(key1, key2,var);
                }
            });

        }

    }


    public abstract void exportPrefs(SharedPreferences preferences);

    public abstract void importPref(String key, SharedPreferences preferences);

    public abstract List<String> getSubTags(String key);

    public abstract void exportPref(SharedPreferences preferences, String key);

    public abstract void exportPrefs(PrefBase prefs);

   public abstract boolean updatePreferenceSummary(Context context, Preference preference, String key);
    public abstract boolean updatePreferenceSummary(Context context, androidx.preference.Preference preference, String key);


    /**
     * A disabled key is suppressed for every listener. Otherwise each listener gets its own posted
     * runnable, so callbacks run after this method returns, in list order, on the background
     * thread.
     */
    public void notifyListeners(final String key) {
        if (mDisabledCallbackKeys.contains(key)) return;
        for (final PrefsListener listener:mPrefsListeners) {
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPrefChanged(key);
                }
            });

        }
    }

    /**
     * Installs the listener and then calls it once with the current stored value, so it sees the
     * state at bind time. The value comes from the default SharedPreferences, not from
     * getSharedPreferencesName's file. Checkboxes default to true; all other preferences are read
     * as a String defaulting to "".
     */
    public void bindPreferenceToChangeListener(Preference preference, Preference.OnPreferenceChangeListener changeListener){
        preference.setOnPreferenceChangeListener(changeListener);

        if (preference instanceof CheckBoxPreference) {
            boolean value = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(), true);
            changeListener.onPreferenceChange(preference, value);

        }else {
            String value = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "");
            changeListener.onPreferenceChange(preference, value);
        }
    }


    /**
     * Returns the same name that selects the SharedPreferences file in
     * migrateFromSharedPreferences.
     */
    public String getName(){
        return getSharedPreferencesName();
    }
    public abstract String toString();

    /**
     * Passes each key of the private SharedPreferences file named by getSharedPreferencesName to
     * importPref, together with that file. In debug builds it logs each key. The source entries
     * are left in place, and what gets stored is up to importPref.
     */
    public void migrateFromSharedPreferences(){
        SharedPreferences preferences = mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);

        Map<String, ?> prefs = preferences.getAll();
        Set<String> keys = prefs.keySet();
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            if (Gtaf.isDebug())
                LogHelper.log(TAG, key);
            importPref(key, preferences);
        }
    }
}
