/*
 * Wraps one named SharedPreferences store, opened through Harmony, behind the typed get/put API of
 * PrefBase, and adds helpers that copy values to or from other stores and fill in
 * preference-screen summaries. The store is opened lazily: every accessor goes through
 * prefsAvailable(), which retries the open until it succeeds and otherwise falls back to defaults
 * or no-ops. Writes commit at once through one cached editor and are skipped when the stored value
 * already matches. Changes reported by the store reach registered PrefsListeners by way of
 * notifyListeners(), which posts each callback to a private background HandlerThread unless that
 * key's callbacks have been turned off.
 */
package com.privenex.tafpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import androidx.preference.SeekBarPreference;

import com.frybits.harmony.Harmony;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PrefBase;
import com.privenex.taflib.types.WeakArrayList;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasePrefsHelperHarmony extends PrefBase {
    public static String TAG = "BasePrefsHelperHarmony";

    /**
     * Kept in a field so the registered change listener stays reachable for as long as this helper
     * does.
     */
    PreferenceChangeListenerImpl mPreferenceChangeListener;

    private SharedPreferences mPrefs;
    /**
     * Created once in initPrefs() and shared by every put overload, each of which commits straight
     * away.
     */
    private SharedPreferences.Editor mEditor;
    class PreferenceChangeListenerImpl implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Every change the store reports, from any writer, is routed through the disabled-key
            // filter and the async dispatch in notifyListeners().
            notifyListeners(key);
        }
    }

    /**
     * A null context falls back to Gtaf.getContext(); otherwise only the application context is
     * kept, so the helper does not hold on to the component that created it. init() runs here, so
     * a subclass's getSharedPreferencesName() is called before that subclass's own field
     * initializers have run.
     */
    public BasePrefsHelperHarmony(Context context) {
        if (context == null) {
            mContext = Gtaf.getContext();
        } else {
            mContext = context.getApplicationContext();
        }
        init();
    }

    protected abstract String getSharedPreferencesName();

    /**
     * Empty hook; nothing in this class calls it.
     */
    protected void onCreate(int privateMode){

    }

    public void initialize(){
    }


    /**
     * The listener list and disabled-key list must exist before initPrefs() registers the change
     * listener, since any change it reports reads both of them in notifyListeners().
     */
    protected void init(){
        startThreads();
        mPrefsListeners = new WeakArrayList<PrefsListener>();
        mDisabledCallbackKeys = new CopyOnWriteArrayList<>();
        initPrefs();
    }

    /**
     * Rebuilds a ListPreference's entries and values without the values in itemsToRemove, keeping
     * the two arrays aligned by position; allEntries and allEntryValues must be parallel arrays.
     */
    public static void removeListPrefItems(ListPreference listPref, String[] allEntries, String[] allEntryValues, List<String> itemsToRemove){
        List<String> entriesList = new CopyOnWriteArrayList<String>(Arrays.asList(allEntries));
        List<String> entryValuesList = new CopyOnWriteArrayList<String>(Arrays.asList(allEntryValues));

        // The CopyOnWriteArrayList iterator walks a snapshot, so removing from entryValuesList
        // inside the loop does not disturb it.
        Iterator<String> valuesIter = entryValuesList.iterator();
        while(valuesIter.hasNext()){
            String value = valuesIter.next();
            if(itemsToRemove.contains(value)) {
                // The label's position is looked up before the value is removed, because
                // afterwards indexOf would no longer find it; indexOf returns an int, so this
                // removes by position. For values [a,b,c] with b removed, index 1 is dropped from
                // both lists.
                entriesList.remove(entryValuesList.indexOf(value));
                entryValuesList.remove(value);
            }
        }

        // toArray fills the given array when it is large enough and otherwise allocates a new
        // String array of the list's size.
        CharSequence[] entries = new String[1];
        listPref.setEntries(entriesList.toArray(entries));


        entries = new String[1];
        listPref.setEntryValues(entryValuesList.toArray(entries));

    }


    /**
     * Appends proStr to the label of each entry whose value is in proValues, leaving the values
     * unchanged; for example entry "Dark" with value "dark" and proStr "(Pro)" becomes "Dark
     * (Pro)". entriesList must be at least as long as entryValuesList, or get(pos) throws.
     */
    public static  void markItemsAsPro(ListPreference listPref, String[] allEntries, String[] allEntryValues, List<String> proValues, String proStr){

        List<String> entriesList = new CopyOnWriteArrayList<String>(Arrays.asList(allEntries));
        List<String> entryValuesList = new CopyOnWriteArrayList<String>(Arrays.asList(allEntryValues));

        for(int pos = 0; pos < entryValuesList.size(); pos ++){
            String value = entryValuesList.get(pos);
            String entry = entriesList.get(pos);
            if(proValues.contains(value)) {
                entriesList.set(pos, entry + " " + proStr);
            }
        }

        CharSequence[] entries = new String[1];
        listPref.setEntries(entriesList.toArray(entries));


        entries = new String[1];
        listPref.setEntryValues(entryValuesList.toArray(entries));

    }


    /**
     * All listener callbacks posted by notifyListeners() run one after another on this thread's
     * looper, never on the thread that wrote the value.
     */
    private void startThreads(){
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
    }

    /**
     * Copies every key of a supported type (boolean, int, float, long, String) into another
     * PrefBase; other types are skipped silently. The type is taken from the getAll() snapshot and
     * the value is read again through the typed getter.
     */
    public  void exportPrefs(PrefBase targetPrefs){
        if(!prefsAvailable())
            return;
        try {
            Map<String,?> keys = mPrefs.getAll();
            for(Map.Entry<String,?> entry : keys.entrySet()){
                String key = entry.getKey();
                Object value = keys.get(key);
                // Skips keys that were removed after the snapshot, so the getter's default is
                // never exported in their place.
                if(!mPrefs.contains(key))
                    continue;
                if(value instanceof Boolean){
                    targetPrefs.put(entry.getKey(), getBoolean(entry.getKey(), false));
                }
                else if(value instanceof Integer){
                    targetPrefs.put(entry.getKey(), getInt(entry.getKey(), 0));
                }
                else if(value instanceof Float){
                    targetPrefs.put(entry.getKey(), getFloat(entry.getKey(), 0));
                }
                else if(value instanceof Long){
                    targetPrefs.put(entry.getKey(), getLong(entry.getKey(), 0));
                }
                else if(value instanceof String){
                    targetPrefs.put(entry.getKey(), getString(entry.getKey(), ""));
                }
            }
        } catch(Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * Copies every entry into another SharedPreferences, using a fresh editor and commit for each
     * key, so a key that fails, such as one of an unsupported type, is logged and the loop goes on
     * to the next one.
     */
    public  void exportPrefs(SharedPreferences sp){
        // Holds the key currently being copied so the debug log can name the one that failed.
        String errorKey = "";
        if(!prefsAvailable())
            return;
        try {
            Map<String,?> keys = mPrefs.getAll();
            for(Map.Entry<String,?> entry : keys.entrySet()){
                SharedPreferences.Editor editor = sp.edit();
                String key = entry.getKey();
                errorKey = key;
                Object value = keys.get(key);
                try {
                    if(value instanceof Boolean){
                        editor.putBoolean(entry.getKey(), getBoolean(entry.getKey(), false));
                    }
                    else if(value instanceof Integer){
                        editor.putInt(entry.getKey(), getInt(entry.getKey(), 0));
                    }
                    else if(value instanceof Float){
                        editor.putFloat(entry.getKey(), getFloat(entry.getKey(), 0));
                    }
                    else if(value instanceof Long){
                        editor.putLong(entry.getKey(), getLong(entry.getKey(), 0));
                    }
                    else if(value instanceof String){
                        editor.putString(entry.getKey(), getString(entry.getKey(), ""));
                    }
                    else{
                        // Unsupported types land here, so nothing is committed for them and the
                        // catch below logs the key.
                        throw new Exception("Unknown pref type");
                    }

                    editor.commit();
                } catch (Exception e1){
                    LogHelper.logx(e1);
                    if(Gtaf.isDebug()){
                        LogHelper.log(TAG, "Key   : " + errorKey);
                    }
                }
            }
        }
        catch(Exception e){
            LogHelper.logx(e);
            if(Gtaf.isDebug()){
                LogHelper.log(TAG, "Key   : " + errorKey);
            }
        }
    }

    /**
     * Copies a single key into sp. A key that is missing from this store gives a null value, which
     * fails every instanceof test and ends in the logged "Unknown pref type" exception, so nothing
     * is written.
     */
    public  void exportPref(SharedPreferences sp, String key){
        if(!prefsAvailable())
            return;

        SharedPreferences.Editor editor = sp.edit();
        try {
            Map<String,?> keys = mPrefs.getAll();
            Object value = keys.get(key);
            if(value instanceof Boolean){
                editor.putBoolean(key, getBoolean(key, false));
            }
            else if(value instanceof Integer){
                editor.putInt(key, getInt(key, 0));
            }
            else if(value instanceof Float){
                editor.putFloat(key, getFloat(key, 0));
            }
            else if(value instanceof Long){
                editor.putLong(key, getLong(key, 0));
            }
            else if(value instanceof String){
                editor.putString(key, getString(key, ""));
            }
            else{
                throw new Exception("Unknown pref type");
            }

            editor.commit();
        }
        catch(Exception e){
            LogHelper.logx(e);
            if(Gtaf.isDebug()){
                LogHelper.log(TAG, "Key   : " + key);
            }
        }
    }

    /**
     * Reads one key from sp into this store through put(), so a value equal to the one already
     * stored causes no commit and no change callback. A missing key is logged and ignored.
     */
    public void importPref(String key, SharedPreferences sp){
        LogHelper.log(TAG, "importPref " + key);
        try {
            Map<String,?> keys = sp.getAll();
            if(!keys.containsKey(key)) {
                LogHelper.log(TAG, "key not found " + key);
                return;
            }

            Object value = keys.get(key);
            if(value instanceof Boolean){
                put(key, sp.getBoolean(key, false));
            }
            else if(value instanceof Integer){
                put(key, sp.getInt(key, 0));
            }
            else if(value instanceof Float){
                put(key, sp.getFloat(key, 0));
            }
            else if(value instanceof Long){
                put(key, sp.getLong(key, 0));
            }
            else if(value instanceof String){
                put(key, sp.getString(key, ""));
            }
            else{
                throw new Exception("Unknown pref type");
            }


        }
        catch(Exception e){
            LogHelper.logx(e);
        }
    }


    @Override
    public void addPrefsListener(PrefsListener pl) {
        // Locks the same list that notifyListeners() holds while iterating, so registration never
        // changes it in the middle of a dispatch.
        synchronized (mPrefsListeners){
            mPrefsListeners.addUnique(pl);
        }
    }

    @Override
    public boolean contains(String key){
        if(!prefsAvailable())
            return false;
        return mPrefs.contains(key);
    }
    @Override
    public boolean contains(String key, String subKey){
        if(!prefsAvailable())
            return false;
        return mPrefs.contains(key+":"+subKey);
    }

    /**
     * Sets the listener and calls it once right away with the current value, read from the default
     * SharedPreferences of the preference's context rather than from this helper's store. A
     * checkbox reads as a boolean defaulting to true; every other preference is read with
     * getString, so its stored value must be a String.
     */
    public  void bindPreferenceToChangeListener(Preference preference, Preference.OnPreferenceChangeListener listener) {
        preference.setOnPreferenceChangeListener(listener);

        if(preference instanceof CheckBoxPreference){
            listener.onPreferenceChange(preference, PreferenceManager
                    .getDefaultSharedPreferences(preference.getContext())
                    .getBoolean(preference.getKey(), true));
        }
        else {
            listener.onPreferenceChange(preference, PreferenceManager
                    .getDefaultSharedPreferences(preference.getContext())
                    .getString(preference.getKey(), ""));
        }
    }


    /**
     * Each getter returns defaultVal when the store cannot be opened, as well as when the key is
     * missing.
     */
    @Override
    public boolean getBoolean(String tag, boolean defaultVal){
        if(!prefsAvailable())
            return defaultVal;
        return mPrefs.getBoolean(tag, defaultVal);
    }

    @Override
    public boolean getBoolean(String tag1, String tag2, boolean defaultVal){
        if(!prefsAvailable())
            return defaultVal;
        return mPrefs.getBoolean(tag1+":"+tag2,  defaultVal);
    }

    @Override
    public float getFloat(String tag, float defaultVal){
        if(!prefsAvailable())
            return defaultVal;
        return mPrefs.getFloat(tag, defaultVal);
    }

    @Override
    public float getFloat(String tag1, String tag2, float defaultVal){
        if(!prefsAvailable())
            return defaultVal;
        return mPrefs.getFloat(tag1+":"+tag2,  defaultVal);
    }

    @Override
    public int getInt(String tag, int defaultVal){
        if(!prefsAvailable())
            return defaultVal;
        return mPrefs.getInt(tag, defaultVal);
    }

    @Override
    public int getInt(String tag1, String tag2, int defaultVal){
        if(!prefsAvailable())
            return defaultVal;
        return mPrefs.getInt(tag1+":"+tag2,  defaultVal);
    }

    @Override
    public long getLong(String tag, long defaultVal){
        if(!prefsAvailable())
            return defaultVal;
        return mPrefs.getLong(tag, defaultVal);
    }


    @Override
    public long getLong(String tag1, String tag2, long defaultVal){
        if(!prefsAvailable())
            return defaultVal;
        return mPrefs.getLong(tag1+":"+tag2,  defaultVal);
    }

    @Override
    public String getString(String tag, String defaultVal){
        if(!prefsAvailable())
            return defaultVal;
        return mPrefs.getString(tag,  defaultVal);
    }

    @Override
    public String getString(String tag1, String tag2, String defaultVal){
        if(!prefsAvailable())
            return defaultVal;
        return mPrefs.getString(tag1+":"+tag2,  defaultVal);
    }

    @Override
    public List<String> getSubTags(String key){
        if(!prefsAvailable())
            return new CopyOnWriteArrayList<String>();

        List<String> list = new CopyOnWriteArrayList<String>();
        for(Map.Entry<String,?> entry : mPrefs.getAll().entrySet()){
            // Guards against a null key in the getAll() map before startsWith is called.
            if(entry.getKey() == null){
                continue;
            }
            if(entry.getKey().startsWith(key+":")){
                list.add(entry.getKey().substring(key.length()+1));
            }
        }

        return list;
    }

    /**
     * Sets an EditTextPreference's summary to its stored text and a ListPreference's summary to
     * the label of its stored value, or null if that value is not among the entries. Other
     * preference types are left unchanged but still return true; false means only that the store
     * could not be opened.
     */
    public  boolean updatePreferenceSummary(Context context, Preference preference, String key) {
        if(!prefsAvailable())
            return false;

        if (preference instanceof EditTextPreference) {
            String stringValue = mPrefs.getString(key, "");
            preference.setSummary(stringValue);
        } else if (preference instanceof ListPreference) {
            String stringValue = mPrefs.getString(key, "");

            // Set the summary to reflect the new value.
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);

        }

        return true;
    }

    /**
     * Same as the framework version, for androidx preferences, plus SeekBarPreference: a stored 7
     * with a max of 10 shows "7/10", and a missing value shows "0/10".
     */
    public  boolean updatePreferenceSummary(Context context, androidx.preference.Preference preference, String key) {
        LogHelper.log(TAG, "updatePreferenceSummary " + key);
        if(!prefsAvailable())
            return false;

        if (preference instanceof androidx.preference.EditTextPreference) {
            String stringValue = mPrefs.getString(key, "");
            preference.setSummary(stringValue);
        } else if (preference instanceof  androidx.preference.ListPreference) {
            String stringValue = mPrefs.getString(key, "");

            // Set the summary to reflect the new value.
            androidx.preference.ListPreference listPreference = (androidx.preference.ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);

        }
        else if (preference instanceof SeekBarPreference) {
            int intValue = mPrefs.getInt(key, 0);

            // Set the summary to reflect the new value.
            SeekBarPreference seekBarPreference = (SeekBarPreference) preference;
            String suffix = "/" + seekBarPreference.getMax();
            String summary = intValue + suffix;
            preference.setSummary(summary);

        }

        return true;
    }

    /**
     * Tries again to open the store on each call while it is still null, so an open that failed in
     * the constructor can succeed later. isAvailable() only reports the current state and makes no
     * new attempt.
     */
    public boolean prefsAvailable(){
        if(mPrefs == null){
            initPrefs();
            if(mPrefs == null)
                return false;
        }
        return true;
    }

    void initPrefs(){
        try {
            // Returns early once the store is open, so the change listener is registered only
            // once.
            if(mPrefs != null)
                return;
            mPrefs = Harmony.getSharedPreferences(mContext, getSharedPreferencesName());
            mEditor = mPrefs.edit();

            mPreferenceChangeListener = new PreferenceChangeListenerImpl();
            mPrefs.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
        } catch (Exception e){
            // A failure is logged silently and leaves mPrefs null, so callers fall back to
            // defaults and the next prefsAvailable() call tries again.
            LogHelper.logXSilent(e);
        }
    }

    @Override
    public boolean isAvailable(){
        return mPrefs != null;
    }

    public void notifyListeners(String key){

        // Keys passed to disableCallbackForKey() are dropped here before any listener is reached.
        if(mDisabledCallbackKeys.contains(key))
            return;

        synchronized (mPrefsListeners) {
            for (PrefsListener listener : mPrefsListeners) {
                // If the handler was never created, the change is not delivered to any listener.
                if(mAsyncHandler != null){
                    mAsyncHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPrefChanged(key);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void put(String key, float val){
        if(!prefsAvailable())
            return;
        // Skips the commit when the key already holds the same value, so no needless disk write
        // and no change callback happen. Floats are compared exactly, so 0.1f against 0.1f skips,
        // but any difference in the last bit writes.
        if(contains(key) && getFloat(key, 0) == val)
            return;
        try {
            // commit() writes synchronously on the calling thread; failures are logged and
            // otherwise ignored.
            mEditor.putFloat(key, val).commit();
        } catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    @Override
    public void put(String key, int val){
        if(!prefsAvailable())
            return;
        if(contains(key) && getInt(key, 0) == val)
            return;
        try {
            mEditor.putInt(key, val).commit();
        } catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }


    @Override
    public void put(String key, long val){
        if(!prefsAvailable())
            return;
        if(contains(key) && getLong(key, 0) == val)
            return;
        try {
            mEditor.putLong(key, val).commit();
        } catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    @Override
    public void put(String key, boolean val){
        if(!prefsAvailable())
            return;

        if(contains(key) && getBoolean(key, false) == val)
            return;
        try {
            mEditor.putBoolean(key, val).commit();
        } catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    @Override
    public void put(String key, String val){
        if(!prefsAvailable())
            return;
        // Compares with equals, so a null val never counts as equal and is always passed to the
        // editor.
        if(contains(key) && getString(key, "") != null && getString(key, "").equals(val))
            return;
        try {
            mEditor.putString(key, val).commit();
        } catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }



    @Override
    public void put(String key, String sub, float val){
        if(!prefsAvailable())
            return;
        // The sub-key is folded into the stored key before the equality check, so ("vol", "ring",
        // 0.5f) reads and writes "vol:ring".
        key += ":"+sub;
        if(contains(key) && getFloat(key, 0) == val)
            return;
        try {
            mEditor.putFloat(key, val).commit();
        } catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    @Override
    public void put(String key, String sub, int val){
        if(!prefsAvailable())
            return;

        key += ":"+sub;

        if(contains(key) && getInt(key, 0) == val)
            return;
        try {
            mEditor.putInt(key, val).commit();
        } catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }


    @Override
    public void put(String key, String sub, long val){
        if(!prefsAvailable())
            return;
        key += ":"+sub;

        if(contains(key) && getLong(key, 0) == val)
            return;
        try {
            mEditor.putLong(key, val).commit();
        } catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    @Override
    public void put(String key, String sub, boolean val){
        if(!prefsAvailable())
            return;

        key += ":"+sub;

        if(contains(key) && getBoolean(key, false) == val)
            return;
        try {
            mEditor.putBoolean(key, val).commit();
        } catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }

    @Override
    public void put(String key, String sub, String val){
        if(!prefsAvailable())
            return;

        key += ":"+sub;

        if(contains(key) && getString(key, "") != null && getString(key, "").equals(val))
            return;
        try {
            mEditor.putString(key, val).commit();
        } catch (Exception e){
            LogHelper.logXSilent(e);
        }
    }


    @Override
    public String getName(){
        return getSharedPreferencesName();
    }

    /**
     * Does not call prefsAvailable(), so this returns null while the store has not been opened.
     */
    public SharedPreferences getSharedPreferences(){
        return mPrefs;
    }


    /**
     * Dumps the store name and then one "key : value" line per entry, for example "Shared
     * preferences (main)\nsound : true\n"; it returns "" when the store cannot be opened.
     */
    public String toString(){
        if(!prefsAvailable())
            return "";

        String text = "Shared preferences (" + getSharedPreferencesName() + ")\n";
        for(Map.Entry<String,?> entry : mPrefs.getAll().entrySet()){
            text += entry.getKey() + " : " + entry.getValue() + "\n";
        }

        return text;
    }

    @Override
    public void removePrefsListener(PrefsListener pl){
        // Held under the same lock as addPrefsListener() and notifyListeners(), so removal never
        // overlaps a dispatch loop.
        synchronized (mPrefsListeners){
            mPrefsListeners.remove(pl);
        }
    }




    protected Context getContext(){
        return mContext;
    }


    /**
     * The contains check keeps each key at most once in the list, so one enableCallbackForKey()
     * call is enough to turn callbacks for that key back on.
     */
    protected void disableCallbackForKey(String key){
        if(!mDisabledCallbackKeys.contains(key)){
            mDisabledCallbackKeys.add(key);
        }
    }

    protected void enableCallbackForKey(String key){
        if(mDisabledCallbackKeys.contains(key)){
            mDisabledCallbackKeys.remove(key);
        }
    }
}
