/*
 * Gives subclasses a dialog fragment that shows a list loaded off the main thread. Subclasses
 * supply the adapter through buildAdapter and the rows through loadItems. The dialog's views must
 * come from createTitleView and createView before onStart, since the load task touches the
 * progress bar, and its result touches the adapter. onStart runs a LoadListTask unless a list is
 * already loaded; the task fills the adapter, hides the spinner and calls onListLoaded. onStop
 * cancels a pending task and clears the loaded flag so the next start loads again.
 */
package com.privenex.hiddenappsdetector.ui.listDialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.shared.DividerItemDecoration;
import com.privenex.taflib.ui.UnrestorableDialogFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ListDialog extends UnrestorableDialogFragment {
    public static String TAG = ListDialog.class.getSimpleName();

    private String mTitle;

    AppCompatDialog mDialog;

    private SelectableListAdapter mListAdapter;
    private RecyclerView mListView;
    private View mEmptyView;
    private ProgressBar mProgressBar;

    /**
     * The running load, or null; it is cleared when the load finishes or is cancelled, and by
     * onStop.
     */
    private LoadListTask mLoadListTask;

    CheckBox mSelectAllView;
    TextView mTitleView;
    private ImageButton mBackButton;

    private boolean mShowBackButton;
    private boolean mDismissOnSelection;

    /**
     * Set once a load reaches onPostExecute; it stops onStart from loading again after a stop and
     * restart that had nothing pending.
     */
    private boolean mListLoaded;

    private int mTheme;

    public ListDialog(String title) {
        mTitle = title;
        init();
    }

    /**
     * Skips init, so mDismissOnSelection keeps Java's default of false and mTitle stays null.
     */
    public ListDialog() {
    }

    void init() {
        mDismissOnSelection = true;
        mShowBackButton = false;
        mTheme = 0;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDismissOnSelection(boolean dismiss) {
        mDismissOnSelection = dismiss;
    }

    /**
     * Needs createTitleView to have run first, since mTitleView is only assigned there.
     */
    public void setDisplayedTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Before the title view exists only the flag is stored, and createTitleView applies it when it
     * builds the button.
     */
    public void setShowBackButton(boolean show) {
        mShowBackButton = show;
        if (mBackButton != null)
            mBackButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void onSelectAllClicked(CheckBox selectAll){

    }

    @Override
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void onStart() {
        super.onStart();

        getDialog().setTitle(mTitle);

        // Each start without a loaded list makes a new task, since an AsyncTask instance can
        // execute only once.
        if (!mListLoaded) {
            mLoadListTask = new LoadListTask(this);
            mLoadListTask.execute();
        }
    }

    public void onStop() {
        // cancel(false) does not interrupt loadItems; the task then ends in onCancelled instead of
        // onPostExecute.
        if (mLoadListTask != null) {
            mLoadListTask.cancel(false);
            mLoadListTask = null;
            mListLoaded = false;
        }

        super.onStop();
    }

    /**
     * The subclass hook runs before the framework's own cancel handling.
     */
    public void onCancel(DialogInterface dialog) {
        onCanceled();
        super.onCancel(dialog);
    }

    protected boolean onBackButtonClicked() {
        return false;
    }

    /**
     * Wires the select-all checkbox to onSelectAllClicked and the back button to
     * onBackButtonClicked, whose return value is ignored here.
     */
    public View createTitleView() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("WrongViewCast") View titleView = inflater.inflate(R.layout.bean_list_dialog_custom_title, null);


        mBackButton = titleView.findViewById(R.id.ib_backButton);
        mTitleView = titleView.findViewById(R.id.tv_title);

        mSelectAllView = titleView.findViewById(R.id.select_all);
        mSelectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectAllClicked(mSelectAllView);
            }
        });

        mTitleView.setText(mTitle);

        if (mShowBackButton) {
            mBackButton.setVisibility(View.VISIBLE);
        } else
            mBackButton.setVisibility(View.GONE);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked();
            }
        });

        return titleView;
    }

    /**
     * Builds the RecyclerView with the subclass adapter, a vertical linear layout and dividers; it
     * also finds the spinner the load task toggles.
     */
    public View createView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        @SuppressLint("WrongViewCast") View view = inflater.inflate(R.layout.bean_list_dialog, null);

        mListView = view.findViewById(R.id.lv_list);

        mListAdapter = buildAdapter();

        mListView.setAdapter(mListAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        mListView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mListView.addItemDecoration(dividerItemDecoration);
        mListView.setHasFixedSize(true);

        mProgressBar = view.findViewById(R.id.pb_spinner);

        return view;
    }

    public int getTheme() {
        return mTheme;
    }

    public void setTheme(int mTheme) {
        this.mTheme = mTheme;
    }

    SelectableListAdapter getAdapter() {
        return mListAdapter;
    }

    protected abstract SelectableListAdapter buildAdapter();

    protected void onCanceled() {
    }

    protected void onListLoaded() {
    }

    protected abstract List<Entry> loadItems();

    /**
     * Static, with a weak reference to the dialog, so a slow load does not keep a dismissed dialog
     * in memory.
     */
    private static class LoadListTask extends AsyncTask<Void, Void, List<Entry>> {
        WeakReference<ListDialog> mOuterPtr;


        public LoadListTask(ListDialog outer) {
            mOuterPtr = new WeakReference(outer);
        }


        /**
         * loadItems runs on a background thread here, so implementations must not touch views.
         */
        protected List<Entry> doInBackground(Void... params) {
            ListDialog outer = mOuterPtr.get();

            List<Entry> items = null;

            if (outer != null) {
                items = outer.loadItems();
            }

            return items;
        }

        /**
         * Runs on the main thread before the background work, showing the spinner while loading.
         */
        protected void onPreExecute() {
            mOuterPtr.get().mProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Null items leave the adapter's data as it was, yet the list still counts as loaded and
         * the spinner is hidden.
         */
        protected void onPostExecute(List<Entry> items) {

            ListDialog outer = mOuterPtr.get();
            if (outer == null) return;

            outer.mListLoaded = true;

            if (items != null) {
                outer.mListAdapter.setData(items);
            }

            outer.mProgressBar.setVisibility(View.GONE);

            outer.onListLoaded();

            outer.mLoadListTask = null;
        }

        /**
         * Only drops the task reference; onStop has already reset the loaded flag.
         */
        protected void onCancelled(List<Entry> items) {
            ListDialog outer = mOuterPtr.get();
            if (outer == null) return;

            outer.mLoadListTask = null;
        }
    }
}
