package com.fennolor.apps.sbconnect;

import android.content.Context;

import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;

public class AppServices {

  private static AppServices instance = null;
  private Context appContext = null;
  private ApplicationConfig config = null;
  private SbxDeviceManager deviceManager = null;

  /**
   * Constructor.
   */
  private AppServices() {}

  /**
   * @return The global AppServices
   */
  public static AppServices getInstance() {
    // Lazy creation without synchronization; calls are expected from a single thread.
    if (instance == null) {
      // Init appservice. Not actually init.
      instance = new AppServices();
    }
    return instance;
  }

  /**
   * initialize AppServices.
   *
   * @param appContext Application context.
   * @param config Parameters to config the appservices.
   */
  public void init(Context appContext, ApplicationConfig config) {
    // Only the first init takes effect; later calls keep the original context and config.
    if (this.appContext != null) {
      Log.d("SBConnect.AppServices", "AppServices already init. Doing nothing!");
      return;
    } else {
      this.appContext = appContext;
      this.config = config;
    }
  }

  /**
   * Get instance of SbxDeviceManager. App context have to be init before call this
   * function.
   *
   * @return instance of SbxDeviceManager.
   */
  public SbxDeviceManager getDeviceManager() {

    // init must have been called first; otherwise this throws an Error, not an Exception, so
    // ordinary catch blocks will not stop it.
    if (appContext == null) {
      throw new UninitializedError("creating SbxDeviceManager without app context");
    }

    // Runs on every call, so the device manager's init receives the context each time.
    deviceManager = SbxDeviceManager.getInstance();
    deviceManager.init(appContext);

    return deviceManager;
  }

  public class UninitializedError extends Error {

		public UninitializedError(String msg) {
			super(msg);
		}
	}
}
