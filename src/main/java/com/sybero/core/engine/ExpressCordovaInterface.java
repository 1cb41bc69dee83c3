/*
 * Cordova interface bound to an Express that routes plugin activity launches by controller type.
 * Fragment controllers launch from the fragment, dialog controllers are refused, and all others
 * launch from the activity.
 */
package com.sybero.core.engine;

import android.app.Activity;
import android.content.Intent;

import com.sybero.core.BaseFragment;
import com.sybero.core.Express;
import com.sybero.core.ExpressConstants;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;

/**
 * CordovaInterface实现，当express为Fragment类型时，插件的startActivityForResult改由Fragment调用
 */
public class ExpressCordovaInterface extends CordovaInterfaceImpl {
	
	protected Express express;
	
	
	public ExpressCordovaInterface(Activity activity, Express express) {
		super(activity);
		this.express = express;
	}
	
	public ExpressCordovaInterface(Activity activity, Express express, ExecutorService threadPool) {
		super(activity, threadPool);
		this.express = express;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// The plugin is registered as the result receiver before launching; if the launch throws,
		// the callback is cleared and the exception rethrown, so no receiver is left behind.
		setActivityResultCallback(command);
        try {
        	// A fragment-type express is cast to BaseFragment, so that controller type must be
        	// backed by one.
        	if(express != null && express.getControllerType() == ExpressConstants.ControllerType.FRAGMENT){
        		((BaseFragment)express).startActivityForResult(intent, requestCode);
        	}else{
        		if(express != null && express.getControllerType() == ExpressConstants.ControllerType.DIALOG){
        			throw new RuntimeException("Dialog不支持startActivityForResult调用！");
        		}
        		activity.startActivityForResult(intent, requestCode);
        	}
        } catch (RuntimeException e) {
            activityResultCallback = null;
            throw e;
		}
    }
	

	public Express getExpress() {
		return express;
	}

}
