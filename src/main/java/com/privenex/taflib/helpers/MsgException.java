/*
 * Checked exception carrying a message and a flag read by ret(), which is false unless the
 * two-argument constructor sets it.
 */
package com.privenex.taflib.helpers;

import com.privenex.taflib.types.StrException;

public class MsgException extends Exception {
    boolean mRet = false;

    public  MsgException(){}
    public  MsgException(final String message, boolean isRet){
        super(message);
        mRet = isRet;
    }

    public  MsgException(final String message){
        super(message);
    }
    public  MsgException(StrException e){
        super(e.userMsg());
    }

    public boolean ret(){
        return mRet;
    }
}
