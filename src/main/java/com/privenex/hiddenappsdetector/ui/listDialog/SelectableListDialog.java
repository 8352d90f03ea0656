/*
 * Shows a list of Entry items built by an EntryFactory in an alert dialog, lets the user check
 * several of them, and hands the checked entries to every registered ItemSelectionListener when OK
 * is pressed. Entries can form a tree: mCurrentParentEntry marks the level on screen, and Back
 * climbs one level by refilling the adapter with the parent's entries or with the saved root list.
 * The dialog listens on the default EventBus only between onResume and onPause, so the adapter can
 * clear the select-all box. Activity results reaching the fragment are passed on to every
 * ActivityListener.
 */
package com.privenex.hiddenappsdetector.ui.listDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.privenex.hiddenappsdetector.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class SelectableListDialog extends ListDialog {
    public static String TAG = "SelectableListDialog";

    static String KEY_ARG_FACTORY = "factory";

    private SelectableListAdapter mAdapter;
    private List<Entry> mRootEntries;
    /**
     * Entry whose children are on screen; null means the factory's root list is shown, which
     * onBackButtonClicked treats as nothing left to climb.
     */
    private Entry mCurrentParentEntry;

    private int mSelectionMode;
    /**
     * Held through a WeakReference, so the dialog does not keep the factory alive; if it has been
     * collected, loadItems yields an empty list.
     */
    private WeakReference<EntryFactory> mEntryFactoryPtr;
    private WeakArrayList<ItemSelectionListener> mItemSelectionListeners;
    private WeakArrayList<ActivityListener> mActivityListeners;

    /**
     * -1 when the caller gives no custom layout.
     */
    private int mCustomLayoutId;

    public SelectableListDialog() {
        mAdapter = null;
        mCustomLayoutId = -1;
    }


    public void addActivityListener(ActivityListener listener) {
        mActivityListeners.addUnique(listener);
    }
    public void addItemSelectionListener(ItemSelectionListener listener) {
        mItemSelectionListeners.addUnique(listener);
    }


    @Override
    protected SelectableListAdapter buildAdapter() {

        // Kept in a field because back navigation, the select-all box and the OK button all use
        // mAdapter directly, so they need buildAdapter to have run first.
        mAdapter = new SelectableListAdapter(getActivity());

        // Passes the same reference the dialog holds; setEntryFactory passes the replacement on if
        // the factory changes later.
        mAdapter.setEntryFactory(mEntryFactoryPtr);

        return mAdapter;
    }


    public SelectableListDialog(String title,EntryFactory factory, int customLayoutId) {
        super(title);

        mCustomLayoutId = customLayoutId;

        mEntryFactoryPtr = new WeakReference<EntryFactory>(factory);


        mItemSelectionListeners = new  WeakArrayList<ItemSelectionListener>();
        mActivityListeners = new  WeakArrayList<ActivityListener>();


        // Tapping an item must not close the dialog, since only OK hands over the checked entries;
        // the back button starts hidden at the root level.
        setDismissOnSelection(false);

        setShowBackButton(false);
    }

    public SelectableListDialog(String title, EntryFactory factory) {
        this(title, factory, -1);
    }


    @Override
    protected List loadItems() {
        LogHelper.log(TAG, "loadItems");

        List<Entry> items = new ArrayList<Entry>();
        EntryFactory factory =null;

        // The pointer is null when the no-argument constructor was used; that case and a collected
        // factory both give an empty list.
        if (mEntryFactoryPtr!=null){
            factory = mEntryFactoryPtr.get();
            if (factory!=null)
                items = factory.buildEntries();
        }


        // Saved so onBackButtonClicked can restore the top level after the list has moved down the
        // tree.
        mRootEntries = items;
        return items;
    }

    /**
     * Runs on the main thread because it changes a view; events arrive only while the dialog is
     * registered between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectableListAdapter.CancelSelectAllEvent event) {
        LogHelper.log(TAG, "onEvent CancelSelectAllEvent");
        mSelectAllView.setChecked(false);
    }


    public interface ItemSelectionListener  {
        void onItemSelected(Entry entry);
        void onItemsSelected(List<Entry> items);
    }

    public interface ActivityListener  {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    public interface EntryFactory {
        List<Entry> buildEntries();
    }

    public void notifyItemSelectionListeners(Entry entry) {
        // Listeners are called one after another on the calling thread, in list order.
        for (ItemSelectionListener listener :  mItemSelectionListeners) {
            listener.onItemSelected(entry);
        }
    }

    public void notifyItemSelectionListeners(List<Entry>items) {
        for (ItemSelectionListener listener :  mItemSelectionListeners) {
            listener.onItemsSelected(items);
        }
    }

    public void notifyOnActivityResultListeners(int request, int result, Intent intent) {
        for (ActivityListener listener :  mActivityListeners) {
            listener.onActivityResult(request, result, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The fragment's own handling runs first, then each ActivityListener sees the same request
        // code, result code and intent.
        super.onActivityResult(requestCode, resultCode, intent);
        notifyOnActivityResultListeners(requestCode, resultCode, intent);
    }

    /**
     * Returns true when it moved up a level and false at the root, so the key handler lets Back
     * close the dialog only there. Example: viewing the children of B whose parent is A, the title
     * becomes A's and A.getRootEntries() is shown; pressing again with A's parent null restores
     * the dialog title, hides the back button, shows mRootEntries and sets mCurrentParentEntry to
     * null.
     */
    @Override
    protected boolean onBackButtonClicked(){

        List<Entry> items = null;
        boolean ret = false;
        if (mCurrentParentEntry!=null){

            Entry parent = mCurrentParentEntry.getParent();

            // Emptied before new data is set so rows of the old level do not linger.
            mAdapter.clear();
            if (parent != null) {
                setDisplayedTitle(parent.getTitle());
                items = parent.getRootEntries();
            }
            else {
                setDisplayedTitle(getTitle());
                setShowBackButton(false);
                items = mRootEntries;
            }

            mCurrentParentEntry = parent;
            mAdapter.setData(items);
            mAdapter.notifyDataSetChanged();

            ret = true;

        }

        return ret;
    }
    protected boolean onBackPressed(){
        boolean handled = onBackButtonClicked();
        LogHelper.log("onBackPressed : " + handled);
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() comes from the fragment, so a theme set on it also styles the alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());

        builder.setCustomTitle(createTitleView());
        builder.setView(createView());

        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(R.string.tafDialog_cancel, null);
        builder.setPositiveButton(R.string.tafDialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                List<Entry> items = mAdapter.getSelectedEntries();
                // With nothing checked, OK closes the dialog without notifying anyone.
                if (items.size()>0)
                    onItemsSelected(items);

            }
        });

        mDialog = builder.create();

        // handle Back button pressed
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // The return value decides whether the key is consumed: true keeps the dialog open
                // after moving up a level, false lets the dialog handle Back itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return onBackPressed();
                }
                return false;
            }
        });


        return mDialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        LogHelper.log(TAG, "onDismiss");
        System.gc();

        // Drops the root list so its entries can be freed; loadItems rebuilds it from the factory
        // the next time.
        mRootEntries = null;
        super.onDismiss(dialog);
        mDialog = null;
    }

    /**
     * Listeners are notified before the dialog is dismissed.
     */
    protected void onItemsSelected(List<Entry> items) {
        notifyItemSelectionListeners(items);
        dismiss();
    }

    @Override
    protected void onListLoaded() {
        LogHelper.log(TAG, "onListLoaded");
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume; greenrobot EventBus throws if the same
        // subscriber registers twice, so the two must stay balanced.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);

    }

    @Override
    protected void onSelectAllClicked(CheckBox button) {
        // The checkbox state after the click decides whether every entry is checked or all are
        // cleared.
        if (button.isChecked())
            mAdapter.selectAll();
        else
            mAdapter.deselectAll();
    }
    public void removeActivityListener(ActivityListener listener) {
        mActivityListeners.remove(listener);
    }

    public void removeItemSelectionListener(ItemSelectionListener listener) {
        mItemSelectionListeners.remove(listener);
    }

    public void setEntryFactory(EntryFactory factory){
         // If the adapter is not built yet, buildAdapter picks up this new reference instead.
         mEntryFactoryPtr = new WeakReference<>(factory);
         if(mAdapter!=null)
            mAdapter.setEntryFactory(mEntryFactoryPtr);
    }


}
