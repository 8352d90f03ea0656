/*
 * Base unit of work for a sequential runner. callRun marks the action running and alive, then
 * invokes the overridable run. The subclass reports completion through sendResult, which notifies
 * a weakly held listener once per run and then clears the running flag. The outcome is a boolean
 * state plus positive and negative messages and extra info, which the listener reads back. An
 * exception thrown from run is logged and turned into a failed result.
 */
package com.privenex.taflib.tools.rollingActions;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;

public class AbstractAction
{
    public static String TAG = "AbstractAction";

    protected boolean mResultState = false;
    /**
     * Held weakly, so the action does not keep its listener reachable; once the referent is
     * collected, results are dropped without notice.
     */
    protected WeakReference<ActionListener> mListenerPtr;
    protected String mTag;

    protected String mPositiveMessage;
    protected String mNegativeMessage;
    protected String mMoreInfo;

    private boolean mEnabled = true;


    protected volatile boolean mIsRunning = false;

    // set when the action is started
    protected volatile boolean mIsAlive = false;


    public AbstractAction(String tag, ActionListener listener)
    {
        mTag = tag;

        mListenerPtr = new WeakReference<ActionListener>(listener);
    }


    public AbstractAction(String tag)
    {
        this(tag, null);
    }


    public AbstractAction()
    {
        this("", null);
    }


    public String getMoreInfo()
    {
        return mMoreInfo;
    }


    public String getNegativeMessage()
    {
        return mNegativeMessage;
    }


    public String getPositiveMessage()
    {
        return mPositiveMessage;
    }


    public boolean checkRunning()
    {
        // always returns true for now
        return true;
    }


    public boolean getState()
    {
        return mResultState;
    }


    public String getTag()
    {
        return mTag;
    }


    public boolean isEnabled()
    {
        return mEnabled;
    }


    public boolean isRunning()
    {
        // Once false, this stays false until callRun sets it again; a subclass overriding
        // checkRunning can end the run by returning false.
        mIsRunning = mIsRunning && checkRunning();
        return mIsRunning;
    }


    // this should be the method that runs the action
    // extend this class and override this method
    // send results using sendResult(boolean) call
    public void run()
    {

    }


    protected void sendResult()
    {
        // This guard limits notification to one per callRun: if run calls sendResult(true) and
        // then throws, callRun's sendResult(false) still stores false but notifies no one.
        if (mIsRunning)
        {
            ActionListener ptr = mListenerPtr.get();
            if (null != ptr) ptr.actionDone(this);
            mIsRunning = false;
        }
    }


    protected void sendResult(boolean res)
    {
        // The result is stored before notifying, so the listener reads it through getState.
        setResult(res);
        sendResult();
    }


    public void setActionListener(ActionListener listener)
    {
        mListenerPtr = new WeakReference<ActionListener>(listener);
    }


    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }


    public void setMoreInfo(String message)
    {
        mMoreInfo = message;
    }


    public void setNegativeMessage(String message)
    {
        mNegativeMessage = message;
    }


    public void setPositiveMessage(String message)
    {
        mPositiveMessage = message;
    }


    protected void setResult(boolean res)
    {
        mResultState = res;
    }


    public void setTag(String tag)
    {
        mTag = tag;
    }


    // marks this action as no longer running
    public void stop()
    {
        mIsRunning = false;
    }


    public void callRun()
    {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "callRun", getTag());
        // Every run re-enables the action, so its result counts as enabled for listeners that
        // check isEnabled.
        setEnabled(true);
        // Both flags are set before run, so a sendResult made synchronously inside run passes the
        // running guard.
        mIsRunning = true;
        mIsAlive = true;
        try
        {
            run();
        }
        catch (Exception e)
        {
            LogHelper.logx(TAG, "callRun", e);
            // Reports a failure so that a listener waiting on completion still hears back.
            sendResult(false);
        }
    }
}
