/*
 * Runs a caller-supplied Task on an AsyncTask while an indeterminate progress dialog is shown, and
 * reports progress and the resulting Bundle to a Callback. The caller sets the task, callback and
 * title, then calls start, which adds this headless fragment under the given tag. onAttach
 * captures the fragment manager, and onCreate shows the dialog and executes the Worker with the
 * stored params. The Worker forwards progress and the result to the fragment on the UI thread, and
 * onTaskFinished calls stop before telling the callback. The fragment and dialog retain their
 * instances, so a configuration change does not restart the task.
 */
package com.privenex.taflib.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;

public class WorkerFragment extends Fragment {

	public static String TAG = "WorkerFragment";
    /**
     * Read in onCreate and in stop, so it must be disabled before start for the dialog never to
     * appear.
     */
    private boolean mEnableProgressUi = true;

    public static interface Callback{
    	public void onProgress(int value);
    	public void onTaskFinished(Bundle result);
    }

    public static interface Task{
    	/**
    	 * Called on the background thread with the params given to start; it may call
    	 * worker.updateProgress, and the Bundle it returns, possibly null, reaches
    	 * Callback.onTaskFinished.
    	 */
    	public Bundle run(Worker worker, Bundle params);
    }


    static public class Worker extends AsyncTask<Bundle, Integer, Bundle> {

        WorkerFragment mFragment;

        void setFragment(WorkerFragment fragment){
            this.mFragment = fragment;
        }

        @Override
        protected Bundle doInBackground(Bundle... params) {
        	Bundle result;
            try{

                if (mFragment == null){
                    return null;
                }

                // Uses only the first Bundle; execute passes exactly one, mParams, which may
                // itself be null. An exception from the task is logged below and the result
                // becomes null, so the callback still fires.
                result = mFragment.mTask.run(this, params[0]);

                return result;

            }catch (Exception e){
                LogHelper.logx(e);

            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mFragment == null){
                return;
            }
            // Forwards only the first value: updateProgress(30, 40) reaches Callback.onProgress as
            // 30.
            mFragment.onProgress(values[0]);
        }

        /**
         * AsyncTask skips this once the task is cancelled, so a worker cancelled by stop never
         * reports a result.
         */
        @Override
        protected void onPostExecute(Bundle result) {

            if (mFragment == null){
                return;
            }

            mFragment.onTaskFinished(result);

        }
        /**
         * Public wrapper because publishProgress is protected; the Task calls it from the
         * background thread, and onProgressUpdate then runs on the UI thread.
         */
        public void updateProgress(Integer ...values){
        	super.publishProgress(values);
        }
    }

    /**
     * Suffix for the worker's tag: tag "upload" gives the dialog tag "uploadprogressDialog".
     */
    static private String TAG_PROGRESS_DIALOG= "progressDialog";

    private Task mTask;
    private FragmentManager mFragmentManager;
    private Bundle mParams;
    private String mTag;
    private Worker mWorker;


    private boolean mIsRunning = false;
    private Callback mCallback;
    private MyProgressDialog mProgressDialog;

    private String mTitle;


    private Context mContext;

    public void enableProgressUi(boolean enable){
    	mEnableProgressUi = enable;
    }

    public boolean isProgressDialogShowing(){
        // Finds the dialog by its tag and needs mFragmentManager, which is null before onAttach
        // and after onDetach.
        return mFragmentManager.findFragmentByTag(mTag+TAG_PROGRESS_DIALOG) != null;
    }

    public synchronized boolean isRunning(){
        return mIsRunning;
    }
    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        if (Gtaf.isDebug())LogHelper.log(TAG + " onAttach");
        mFragmentManager = getFragmentManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        // Because the instance is retained, onCreate and the worker start run once and are not
        // repeated when a configuration change recreates the activity.
        setRetainInstance(true);


        // The dialog keeps a reference to this fragment so it can read mTitle; a dialog the system
        // restores without one dismisses itself.
        mProgressDialog= new MyProgressDialog();
        mProgressDialog.setFragment(this);

        if (mEnableProgressUi)
        	mProgressDialog.show(mFragmentManager, mTag+TAG_PROGRESS_DIALOG);

        mWorker= new Worker();
        mWorker.setFragment(this);
        // execute uses AsyncTask's default serial executor, so this task waits behind any
        // AsyncTask already queued.
        mWorker.execute(mParams);



    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (Gtaf.isDebug())LogHelper.log(TAG + " onDestroy");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (Gtaf.isDebug())LogHelper.log(TAG + " onDetach");
        // After this, stop fails inside its try, logs the exception and returns false.
        mFragmentManager = null;
    }

    public static class MyProgressDialog extends DialogFragment {

        Context mContext;
        ProgressBar mProgressView;
        TextView mLabelView;
        WorkerFragment mFragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mContext = getActivity().getApplicationContext();
            setRetainInstance(true);
            // restored by the system without its worker: there is no progress to show
            if (mFragment == null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (mFragment == null)
                return null;
            int padding = DisplayHelper.dpToPx(mContext, 7);
            int margin = DisplayHelper.dpToPx(mContext, 10);
            // A window feature must be requested before the dialog's content is set, which is why
            // it happens while the view is being built.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layout.setGravity(Gravity.CENTER);

            layout.setPadding(padding, padding, padding, padding);

            mProgressView= new ProgressBar(mContext);
            mProgressView.setIndeterminate(true);

            mLabelView= new TextView(mContext);
            mLabelView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
            mLabelView.setText(mFragment.mTitle);

            layout.addView(mProgressView,vparams);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(vparams);
            lparams.setMargins(margin,0,0,0);
            layout.addView(mLabelView,lparams);


            getDialog().setCanceledOnTouchOutside(false);
            return layout;
        }

        @Override
        public void onDestroyView() {
            // For a retained dialog fragment, the dismiss message would otherwise be sent while
            // the view is torn down on a configuration change and would remove the fragment;
            // clearing it keeps the dialog.
            if (getDialog() != null && getRetainInstance()){
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }



        void setFragment(WorkerFragment fragment){
            this.mFragment= fragment;
        }

    }

    public void onProgress(int value){
        if (mCallback != null){
            mCallback.onProgress(value);
        }
    }

    public void onTaskFinished(Bundle result){
        // Stop runs first, so by the time the callback is told, mIsRunning is false and the dialog
        // has been dismissed.
        stop();
        if (mCallback != null){
            mCallback.onTaskFinished(result);
        }
    }


    public void setCallback(Callback callback){
        this.mCallback = callback;
    }
    public void setTask(Task task){
        this.mTask = task;
    }

    public void setTitle(String title){
        this.mTitle = title;
    }


    /**
     * Reports failure through its return value: a second start on a running instance or a failed
     * transaction is logged and returns false.
     */
    public synchronized boolean start(FragmentManager fragmentManager, String tag, Bundle params){
    	if (Gtaf.isDebug())LogHelper.log(TAG + " start");
        try{

            if (mIsRunning){
                throw new Exception("Worker is already running");
            }

            mTag = tag;
            mParams = params;
            // Any earlier worker under the same tag is stopped, so only this one stays attached
            // under it.
            WorkerFragment workerFragment = (WorkerFragment) fragmentManager.findFragmentByTag(tag);
            if (workerFragment != null){
                if (Gtaf.isDebug())LogHelper.log("old instance found");
                workerFragment.stop();
            }
                // commit is asynchronous, so onAttach, onCreate and the worker run later on the UI
                // thread; mIsRunning is set now so that an immediate second start is refused.
                fragmentManager.beginTransaction().add(this, tag).commit();
            mIsRunning = true;
            return true;

        }catch (Exception e){
            LogHelper.logx(e);

        }
        return false;
    }

    public synchronized boolean stop(){
    	if (Gtaf.isDebug())LogHelper.log(TAG + " stop");
        try{

            // commitAllowingStateLoss lets stop run even after the activity has saved its state.
            mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();

            if (mEnableProgressUi && isProgressDialogShowing()){
                mProgressDialog.dismissAllowingStateLoss();
            }
            if (mWorker != null){
            	// cancel(true) interrupts the background thread and prevents onPostExecute; when
            	// the task has already finished, as when stop is called from onTaskFinished, it
            	// has no effect.
            	mWorker.cancel(true);
            }
            mWorker = null;
            mIsRunning = false;
        }catch (Exception e){
            LogHelper.logx(e);
            return false;
        }
        return true;
    }


}
