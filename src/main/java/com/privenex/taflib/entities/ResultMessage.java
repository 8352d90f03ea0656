/*
 * Holds one entry of a result list in one of three shapes: a separator from the no-argument
 * constructor, a raw text line from the single-string constructor, or a message with a true/false
 * state and extra detail from the three-argument constructor. The flags set by the constructor
 * tell a consumer which shape it has, and the setters change the text and state but never the
 * shape.
 */
package com.privenex.taflib.entities;

public class ResultMessage {

    private boolean mIsSeparator = false;
    private boolean mIsRaw = false;
    private String mMessage;
    private String mMoreInfo;
    /**
     * Only the three-argument constructor assigns this, so separators and raw lines read false
     * unless setState is called.
     */
    private boolean mState;

    public ResultMessage() {
        mIsSeparator = true;
    }

    public ResultMessage(boolean state, String message, String moreInfo) {
        mIsSeparator = false;
        mState = state;
        mMessage = message;
        mMoreInfo = moreInfo;
        mIsRaw = false;
    }

    public ResultMessage(String message) {
        mIsSeparator = false;
        mMessage = message;
        mIsRaw = true;
    }

    public boolean isRaw() {
        return mIsRaw;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMoreInfo() {
        return mMoreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        mMoreInfo = moreInfo;
    }

    public void setMessage(String message) {
        mMessage = message;
    }


    public void setState(boolean state) {
        mState = state;
    }

    public boolean getState() {
        return mState;
    }

    public boolean isSeparator() {
        return mIsSeparator;
    }

}
