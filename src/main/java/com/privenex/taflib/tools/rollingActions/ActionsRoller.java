/*
 * Runs a list of actions one after another inside a fragment retained across configuration
 * changes. addAction registers this roller as each action's listener. startRolling resets state
 * and runs the first action. Each actionDone callback counts the action, updates fractional
 * progress, records a result message for enabled actions, notifies listeners, and starts the next
 * action only if the finished one succeeded. The chain advances on whatever thread the action
 * reports from, and it stops at the first failure or after the last action.
 */
package com.privenex.taflib.tools.rollingActions;

import android.os.Bundle;

import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.TaskFragment;
import com.privenex.taflib.types.WeakArrayList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionsRoller extends TaskFragment implements ActionListener
{
    public static String TAG = "ActionsRoller";


    private List<AbstractAction> mActions;
    private volatile boolean mIsRolling;
    /**
     * Count of finished actions, which is also the index of the next action to run.
     */
    private volatile int mRolledActionsCount = 0;
    private volatile float mProgress;
    /**
     * Equals 1/N, so progress reaches 1.0 after all N actions; with 4 actions it rises by 0.25
     * each time.
     */
    private volatile float mProgressStep;
    private WeakArrayList<ActionsRollerListener> mListeners;

    /**
     * reset replaces this list instead of clearing it, so a list already handed out by
     * getResultMessagesList keeps the earlier results.
     */
    private CopyOnWriteArrayList<ResultMessage> mResultMessagesList;


    public ActionsRoller()
    {
        super();
        mActions = new CopyOnWriteArrayList<>();
        mListeners = new WeakArrayList<>();
        reset();
    }




    private void notifyOnProgressListener(float progress, AbstractAction action)
    {
        for (ActionsRollerListener listener : mListeners)
        {
            // Iterating the weak list yields only listeners that have not been collected.
            listener.onRollerProgress(progress, action);
        }
    }


    @Override
    public synchronized void actionDone(AbstractAction action)
    {
        mRolledActionsCount++;

        // With 3 actions, finishing the second gives 2 × 0.333 ≈ 0.667.
        mProgress = mRolledActionsCount * mProgressStep;

        //Display result of action only if it was enabled
        if (action.isEnabled())
        {
            String resultMessage;
            if (action.getState())
            {
                resultMessage = action.getPositiveMessage();
            }
            else
            {
                resultMessage = action.getNegativeMessage();
            }

            mResultMessagesList.add(new ResultMessage(action.getState(), resultMessage, action.getMoreInfo()));
        }


        notifyOnProgressListener(mProgress, action);
        try
        {
            // Each completion holds the reporting thread for 200 ms before the next action starts;
            // an interrupt only cuts the pause short.
            Thread.sleep(200);
        }
        catch (InterruptedException e)
        {
        }

        // launch next action only if the current action is successful and the are others to launch
        // otherwise we stop the rolling
        if ( action.getState() && mRolledActionsCount < mActions.size())
        {
            // The counter was already incremented, so it now indexes the action after the one that
            // finished.
            mActions.get(mRolledActionsCount).callRun();
        }
        else
        {
            stopRolling();
        }
    }

    public void addAction(AbstractAction action)
    {
        // Replaces any listener the action had before.
        action.setActionListener(this);
        mActions.add(action);
    }


    public void addListener(ActionsRollerListener listener)
    {
        mListeners.addUnique(listener);
    }


    public void addResultMessage(ResultMessage result)
    {
        mResultMessagesList.add(result);
    }


    public void clearActions()
    {
        mActions.clear();
    }


    public float getProgress()
    {
        return mProgress;
    }


    public ResultMessage[] getResultMessagesArray()
    {
        CopyOnWriteArrayList<ResultMessage> list = mResultMessagesList;
        // Snapshot of the list current at call time.
        return list.toArray(new ResultMessage[list.size()]);
    }


    public int getResultMessagesCount()
    {
        return mResultMessagesList.size();
    }


    public CopyOnWriteArrayList<ResultMessage> getResultMessagesList()
    {
        return mResultMessagesList;
    }


    public boolean isRolling()
    {
        return mIsRolling;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        this.setRetainInstance(true);

    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
    }


    public void removeListener(ActionsRollerListener listener)
    {
        mListeners.remove(listener);
    }


    public void reset()
    {
        stopActions();

        mIsRolling = false;
        mRolledActionsCount = 0;
        mProgress = 0;

        mResultMessagesList = new CopyOnWriteArrayList<>();
    }


    public void startRolling()
    {
        try
        {
            // A second start while rolling is only logged and ignored.
            if (mIsRolling)
            {
                LogHelper.log(TAG, "Rolling was already started");
                return;
            }

            // Stops all actions and clears counters and messages before the new run.
            reset();

            mIsRolling = true;
            mProgressStep = (float) 1 / mActions.size();

            if (mActions.size() == 0)
            {
                mIsRolling = false;
                // Reaches the catch below, where the count 0 is not below size 0, so no result is
                // sent.
                throw new Exception("No actions found");
            }


            //Don't forget to enable the first action before launching it
            mActions.get(mRolledActionsCount).setEnabled(true);
            mActions.get(mRolledActionsCount).callRun();


        }
        catch (Exception e)
        {
            LogHelper.logx(e);
            // simulate event so that the action and fragment can be notified
            if (mRolledActionsCount < mActions.size())
            {
                // sendResult notifies only if the action is marked running, so this stays silent
                // when the action was never started.
                mActions.get(mRolledActionsCount).sendResult(false);
            }
        }
    }


    public void stopActions()
    {
        for (AbstractAction action : mActions)
        {
            if (null != action) action.stop();
        }
    }


    public void stopRolling()
    {
        mIsRolling = false;
        // Progress and result messages are left in place, so they can still be read after rolling
        // ends.
        mRolledActionsCount = 0;
    }
}
