/*
 * Keeps one process-wide set of ResultReceiver objects that UI code registers and unregisters, and
 * hands that set to whatever code sends them results. The HashSet stores a receiver registered
 * twice only once.
 */
package com.renveren.android.space.common;

import android.os.ResultReceiver;

import java.util.HashSet;
import java.util.Set;

public class UICallBackManager {
    private Set<ResultReceiver> uiCallBackListeners = new HashSet<ResultReceiver>();
    private static UICallBackManager callBackManager;

    private UICallBackManager(){

    }

    public static UICallBackManager getUICallBackManager(){
        if(callBackManager == null){
            callBackManager = new UICallBackManager();
        }
        return callBackManager;
    }

    public void registerLocationListener(ResultReceiver receiver){
        uiCallBackListeners.add(receiver);
    }

    public void unRegisterLocationListener(ResultReceiver receiver){
        uiCallBackListeners.remove(receiver);
    }

    /**
     * Returns the live set, not a copy, so later registrations appear in it and changing it during
     * iteration can throw.
     */
    public Set<ResultReceiver> getUICallBackListeners(){
        return uiCallBackListeners;
    }
}
