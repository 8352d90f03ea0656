/*
 * Exception that carries, besides its message, an optional message meant for the user and a
 * boolean flag. isUserMsg reports whether that user message is non-null.
 */
package com.privenex.taflib.types;

/**
 *
 * Class to handle exceptions and handle user messages (if any)
 */
public class StrException extends Exception
{
    protected boolean mRet = false;
    protected String mUserMsg = null;


    public StrException()
    {
        super();
        init();
    }


    public StrException(String errorMessage)
    {
        super(errorMessage);
        init();
    }


    public StrException(String errorMessage, String userMsg)
    {
        super(errorMessage);
        mUserMsg = userMsg;
        init();
    }


    public StrException(String errorMessage, boolean ret)
    {
        super(errorMessage);
        mRet = ret;
        init();
    }


    /**
     * Every constructor calls this last, after the fields are set, so an override can read them.
     */
    protected void init()
    {

    }


    public boolean isUserMsg()
    {
        return (mUserMsg != null);
    }


    public boolean ret()
    {
        return mRet;
    }


    protected void setRet(boolean ret)
    {
       mRet = ret;
    }


    public String userMsg()
    {
        return mUserMsg;
    }

}
