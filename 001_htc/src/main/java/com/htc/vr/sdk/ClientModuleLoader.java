/*
 * Loads a client module from a private code-cache folder, builds it through a builder class found
 * by name, and starts it asynchronously. The first call to load prepares a class loader from the
 * folder. If the folder has no update and fails its integrity check, it is first filled from an
 * APK in the app's assets. A failed class lookup invalidates the folder, rebuilds the loader and
 * retries once. When startup reports false, the singleton is cleared so the next getInstance
 * starts over.
 */
package com.htc.vr.sdk;

import android.content.Context;

import com.htc.vr.client.abi.ClientModule;
import com.htc.vr.client.abi.ClientModuleBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.function.Consumer;

final class ClientModuleLoader {
    private final static String MODULE_PATH = "wavevr/client";
    private final static String ASSET_APK_PATH = "wavevr/client-module.apk";
    private final static String BUILDER_CLASSNAME = "com.htc.vr.client.MainClientModuleBuilder";

    private static ClientModuleLoader sInstance;

    private Context mApplicationContext;

    private ModuleFolder mModuleFolder;
    private ClassLoader mClassLoader;

    private ClientModule mClientModule;

    private File mModuleDir;

    /**
     * The context is used only on the first call. Later calls return the existing loader whatever
     * context they pass.
     */
    static ClientModuleLoader getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new ClientModuleLoader(context);
        }

        return sInstance;
    }

    private ClientModuleLoader(Context context) {
        // Only the application context is kept, so the loader does not hold on to an Activity.
        mApplicationContext = context.getApplicationContext();
        mModuleDir = new File(context.getCodeCacheDir(), MODULE_PATH);
        mModuleFolder = new ModuleFolder(mModuleDir);
    }

    private ClassLoader prepareClassLoader() {
        // get new package if any
        if(!mModuleFolder.processUpdate()) {
            // if no new package, and also the existing one is broken, populate the one from asset folder.
            if(!mModuleFolder.checkIntegrity()) {
                populateDefaultModule();
            }
        }

        // create ClassLoader for module
        return mModuleFolder.createClassLoader(getClass().getClassLoader());
    }

    private void populateDefaultModule() {
        Logger.i("(ClientModuleLoader) populate default client module from assets");

        // try-with-resources closes the asset stream. Any failure becomes an unchecked
        // RuntimeException that propagates out of load.
        try(InputStream is = mApplicationContext.getAssets().open(ASSET_APK_PATH)) {
            BufferedInputStream bis = new BufferedInputStream(is);
            mModuleFolder.populate(bis);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    ClientModule load() {
        // Only the first call builds and starts the module. Later calls return the cached module
        // even while startAsync is still running.
        if(mClientModule == null) {
            mClientModule = loadClientModule();
            startClientModule();
        }
        return mClientModule;
    }

    private void startClientModule() {
        FutureHelper.joinWhenComplete(
                mClientModule
                    .startAsync()
                    .thenAcceptAsync(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            onModuleReady(aBoolean);
                        }
                    }));
    }

    private ClientModule loadClientModule() {
        try {
            Class cl = loadClass(BUILDER_CLASSNAME);

            // newInstance needs a public no-argument constructor. The cast works only if the
            // builder implements this same ClientModuleBuilder interface.
            ClientModuleBuilder builder = (ClientModuleBuilder) cl.newInstance();
            builder.setHostVersionCode(5001001);
            builder.setHostVersionName("5.1.1-u04");
            builder.setModuleDir(mModuleDir);
            builder.setApplicationContext(mApplicationContext);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Class loadClass(String className) {
        if(mClassLoader == null) {
            mClassLoader = prepareClassLoader();
        }

        try {
            return mClassLoader.loadClass(className);
        } catch (Exception e) {
            Logger.w("(ClientModuleLoader) failed to load class: " + className + ", " + e);
            // Marking the folder invalid before calling prepareClassLoader again lets it fetch an
            // update or repopulate from assets instead of reusing the same contents.
            mModuleFolder.invalidate();

            // invalidate the current classloader and the installed module folder
            mClassLoader = prepareClassLoader();

            // retry
            try {
                // There is only one retry. A second failure is wrapped and thrown.
                return mClassLoader.loadClass(className);
            } catch (Exception e2) {
                throw new RuntimeException(e2);
            }
        }
    }

    private void onModuleReady(boolean ready) {
        Logger.d("(ClientModuleLoader) module ready = " + ready);
        if(ready) {
            Logger.d("(ClientModuleLoader) current ABI: " + NativeHelper.currentABI());
            NativeHelper.runtimeReady(mClientModule.loadNativeRuntime());
        } else {
            // This clears only the static reference, so the next getInstance creates a fresh
            // loader. This instance keeps its module.
            sInstance = null;
        }
    }
}
