/*
 * Starts the app. After the base setup, subclasses fill static configuration through the two empty
 * hooks, and only then is the RoboGuice injector built from getModules. Subclasses may override
 * getModules to add or swap bindings. onTerminate shuts the HTTP module down before the base
 * teardown runs.
 */
package com.gartetor;

import com.elnoren.ReaderApplication;
import com.elnoren.bookshelf.BookShelfModule;
import com.elnoren.http.HttpModule;
import com.elnoren.pathserver.PathServerModule;
import com.elnoren.util.ConstantModule;
import com.google.inject.Module;

import roboguice.RoboGuice;

/**
 * Fills the static configuration, then builds the RoboGuice injector, whose modules read it.
 */
public class GarteTorRoboApplication extends ReaderApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initGlobalVariables();
        initBookShelf();
        RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE, getModules());
    }

    @Override
    public void onTerminate() {
        HttpModule.onTerminate();
        super.onTerminate();
    }

    /**
     * The injector's modules.
     */
    protected Module[] getModules() {
        // The default Robo module comes first, followed by the app's own modules.
        return new Module[] {RoboGuice.newDefaultRoboModule(this), new ConstantModule(), new BookShelfModule(), new HttpModule(),
                new PathServerModule()};
    }

    protected void initGlobalVariables() {
    }

    protected void initBookShelf() {
    }
}
