/*
 * Connects the hand tracking, electronic hand and tracker services of a VRClient to native overlay
 * code for one context ID. Nothing is bound until registerComponent runs; it asks the client for
 * each manager, wraps what it gets in a bridge module, hands that module to native, and turns each
 * listener callback into a static native call keyed by mContextID. The hand and tracker modules
 * arrive asynchronously and are stored in fields that the model getters and close read. When a
 * hand or tracker service reports death, its module is unbound, closed and nulled, and the service
 * is acquired again. The model getters open a model file descriptor and return the map that
 * ZipFileUtils builds from it, or null.
 */
package com.htc.vr.sdk;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.htc.vr.InputDevice;
import com.htc.vr.client.ElectronicHand;
import com.htc.vr.client.RemoteElectronicHandManager;
import com.htc.vr.client.RemoteTracker;
import com.htc.vr.client.RemoteTrackerManager;
import com.htc.vr.client.TrackerProvider;
import com.htc.vr.client.VRClient;
import com.htc.vr.client.VRHandManager;
import com.htc.vr.client.VRHandTracking;
import com.htc.vr.hand.Hand;
import com.htc.vr.hand.tracker.ModelInfo;
import com.htc.vr.sdk.bridge.HandTracking;
import com.htc.vr.sdk.bridge.TrackerModule;
import com.htc.vr.sdk.bridge.WvrInputId;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

public class OverlayComponentBridge
{
    private final String TAG = "OverlayComponentBridge";
    private VRClient mAPVRClient = null;
    private int mContextID = 0;
    private HandTracking mHandJniModule = null;
    private ElectronicHandModule mElectronicHandModule = null;
    private TrackerModule mTrackerModule = null;
    /**
     * Event callback shared by the HandTracking and TrackerModule instances built here; it ignores
     * index, timestamp, key and event type and always returns false.
     */
    private Function4<? super Integer, ? super Long, ? super Integer, ? super Integer, Boolean> pushEvent = new Function4<Integer, Long, Integer, Integer, Boolean>()
    {
        public Boolean invoke(Integer index, Long timestamp, Integer key, Integer eventType)
        {
            return false;
        }
    };
    
    /**
     * Only stores its arguments; no service is contacted until registerComponent. The context ID
     * is passed unchanged to every native call, so native code can route each event to this
     * overlay context.
     */
    public OverlayComponentBridge(int contextID, VRClient vrClient)
    {
        mAPVRClient = vrClient;
        mContextID = contextID;
    }
    
    /**
     * Each manager is handled in its own try block, so an exception while setting up one component
     * is logged and the others are still tried. A null manager is skipped quietly. Hand and
     * tracker setup finish asynchronously, so mHandJniModule and mTrackerModule may still be null
     * when this method returns.
     */
    public void registerComponent()
    {
        Log.i(TAG, "registerComponents() +++");
        
        if (mAPVRClient != null)
        {
            try
            {
                VRHandManager mgr = mAPVRClient.getHandManager();
                if (mgr != null)
                {
                    initializeHandTrackingComponent(mgr);
                }
            } catch (Exception e)
            {
                Log.e(TAG, "registerComponents() at initailize hand mgr. e = " + e);
            }

            try
            {
                RemoteElectronicHandManager mgr = mAPVRClient.getElectronicHandManager();
                if (mgr != null)
                {
                    initializeRemoteElectronicHandTrackingComponent(mgr);
                }
            } catch (Exception e)
            {
                Log.e(TAG, "registerComponents() at initailize electronic mgr. e = " + e);
            }
            
            try
            {
                RemoteTrackerManager mgr = mAPVRClient.getTrackerManager();
                if (mgr != null)
                {
                    initializeRemoteTrackingComponent(mgr);
                }
            } catch (Exception e)
            {
                Log.e(TAG, "registerComponents() at initailize remote tracking mgr. e = " + e);
            }
        }
        else
        {
            Log.e(TAG, "VRClient is null.");
        }

        Log.i(TAG, "registerComponents() ---");
    }
    
    /**
     * Abnormal callback given to the hand and tracker modules; it does nothing and returns null as
     * its Unit result.
     */
    private Function0<Unit> abnormal = new Function0<Unit>()
    {
        public Unit invoke()
        {
            return null;
        }
    };
    
    private HandTracking createModule(VRHandTracking handTracking)
    {
        return new HandTracking(handTracking, pushEvent, abnormal);
    }
    
    private void initializeHandTrackingComponent(VRHandManager mgr)
    {
        Log.i(TAG, "initializeHandTrackingComponent() +++");

        // Returns at once; the consumer runs only when the hand tracking acquisition future
        // completes, and everything below depends on that completion.
        mgr.acquireHandTrackingAsync().thenAccept(new Consumer<VRHandTracking>()
        {
            @Override
            public void accept(final VRHandTracking handTracking)
            {
                // The module is assigned before the listener is registered, so onModelChanged can
                // check it for null.
                mHandJniModule = createModule(handTracking);
                handTracking.setAvailableListener(new VRHandTracking.AvailableListener()
                {
                    public void onUnavailable(Hand hand)
                    {
                        nativeOnNatureHandUnavailable(mContextID, hand.getValue());
                    }
                    
                    public void onAvailable(Hand hand)
                    {
                        nativeOnNatureHandAvailable(mContextID, hand.getValue());
                    }
                    
                    public void onAbnormal()
                    {
                        nativeOnNatureHandAbnormal(mContextID);
                    }
                    
                    public void onModelChanged()
                    {
                        // A model change is forwarded only while a hand module exists; after death
                        // cleanup nulls it, later model changes are only logged.
                        if (mHandJniModule != null)
                            nativeOnNatureHandModelChanged(mContextID);
                        else
                            Log.d(TAG, "NatureHandBinder isn't exist.");
                    }
                });
                
                Log.i(TAG, "Set mHandJniModule into native.");
                // Native receives the module's handle, not the object; the same handle is passed
                // back when unbinding on death or in close.
                nativeBindHandComponentForOverlay(mContextID, mHandJniModule.getHandle());
                Log.i(TAG, "Set mHandJniModule into native done.");
                // getDied completes once this hand tracking connection dies. The handler unbinds
                // and closes the module, then fetches a fresh manager and repeats the whole setup,
                // so each new connection gets its own died handler.
                handTracking.getDied().thenAccept(new Consumer<Unit>()
                {
                    public void accept(Unit unit)
                    {
                        Log.i(TAG, "Clear mHandJniModule into native.");
                        nativeUnbindHandComponentForOverlay(mContextID, mHandJniModule.getHandle());
                        mHandJniModule.close();
                        mHandJniModule = null;
                        
                        VRHandManager mgr = mAPVRClient.getHandManager();
                        if (mgr != null)
                        {
                            // This call only starts a new acquisition, so the recovery notice
                            // reaches native before the new module has been bound.
                            initializeHandTrackingComponent(mgr);
                            //Notify that the connection might be auto recovery.
                            nativeOnNatureHandRecovery(mContextID);
                        }
                    }
                });
            }
        });
        Log.i(TAG, "initializeHandTrackingComponent() ---");
    }

    private void initializeRemoteElectronicHandTrackingComponent(RemoteElectronicHandManager mgr)
    {
        // Unlike the other two components, this module is built synchronously from the client and
        // is not rebuilt by any death handler here.
        mElectronicHandModule = new ElectronicHandModule(mAPVRClient);
        mElectronicHandModule.setStateListener(new ElectronicHand.StateListener()
        {
            public void onHandConnectionStateChanged(Hand hand, boolean isConnected)
            {
                //Notify the hand is Connected or not
                nativeOnElectronicHandConnectionStateChanged(mContextID, hand.getValue(),
                        isConnected);
            }
            
            public void onComponentAbnormal()
            {
                nativeOnElectronicHandAbormal(mContextID);
            }
            
            public void onComponentRecovery()
            {
                nativeOnElectronicHandRecovery(mContextID);
            }
            
            public void onHandModelChanged()
            {
                // Model changes are forwarded only while the module field is set.
                if (mElectronicHandModule != null)
                    nativeOnElectronicModelChanged(mContextID);
                else
                    Log.d(TAG, "ElectronicHandBinder isn't exist.");
            }
        });

        // Native receives the module object itself, whereas hand and tracker binding pass a long
        // handle.
        nativeBindElectronicHandComponentForOverlay(mContextID, mElectronicHandModule);
    }

    private void initializeRemoteTrackingComponent(RemoteTrackerManager mgr)
    {
        // Same pattern as hand tracking: wait for the provider, build the module, attach
        // listeners, bind into native, then watch for death.
        mgr.acquireTrackerProviderAsync().thenAccept(new Consumer<TrackerProvider>()
        {
            public void accept(final TrackerProvider trackerProvider)
            {
                Log.i(TAG, "Tracker Provicer Accept");
                
                // Reuses the same no-op event and abnormal callbacks as the hand module.
                mTrackerModule = new TrackerModule(trackerProvider, pushEvent, abnormal);
                mTrackerModule.setTrackerListener(new RemoteTracker.Listener() {
                    public void onAvailable(int trackerID, RemoteTracker remoteTracker)
                    {
                        // The module's own tracker bookkeeping is updated before native is told
                        // about the change. WvrInputId.Invalid is sent because a connection change
                        // involves no input.
                        mTrackerModule.handleOnAvailable(trackerID, remoteTracker);
                        nativeOnTrackerStatusChanged(mContextID, trackerID, UpdateTrackerDataType.ConnectStatus.getValue(),
                                WvrInputId.Invalid.getValue());
                    }
    
                    public void onUnavailable(int trackerID)
                    {
                        mTrackerModule.handleOnUnavailable(trackerID);
                        nativeOnTrackerStatusChanged(mContextID, trackerID, UpdateTrackerDataType.ConnectStatus.getValue(),
                                WvrInputId.Invalid.getValue());
                    }
    
                    public void onClick(int trackerID, InputDevice.Type input, InputDevice.BooleanState state)
                    {
                        // The click state is not forwarded; native learns only that a button
                        // status changed and which input did it, through convertWvrInputId.
                        nativeOnTrackerStatusChanged(mContextID, trackerID, UpdateTrackerDataType.ButtonStatus.getValue(),
                                mTrackerModule.convertWvrInputId(input).getValue());
                    }
    
                    public void onTouch(int trackerID, InputDevice.Type input, InputDevice.BooleanState state)
                    {
                        // Touch events follow the same pattern as clicks, with TouchStatus as the
                        // data type and the state argument dropped.
                        nativeOnTrackerStatusChanged(mContextID, trackerID, UpdateTrackerDataType.TouchStatus.getValue(),
                                mTrackerModule.convertWvrInputId(input).getValue());
                    }
    
                    public void onBatteryLevelUpdate(int trackerID, float batteryLevel)
                    {
                        // The battery level itself is not passed on; native only learns that the
                        // battery status changed for this tracker.
                        nativeOnTrackerStatusChanged(mContextID, trackerID, UpdateTrackerDataType.BatteryStatus.getValue(),
                                WvrInputId.Invalid.getValue());
                    }
    
                    public void onUpdateInteractionInfo(int trackerID) {
                        Log.i(TAG, "onUpdateInteractionInfo, trackerId(" + trackerID + ")");
                        // Signals native that the tracker's interaction info changed; no input ID
                        // applies.
                        nativeOnTrackerStatusChanged(mContextID, trackerID, UpdateTrackerDataType.InteractionInfoChanged.getValue(),
                                WvrInputId.Invalid.getValue());
                    }
    
                    // Empty 
                    public void onAxis(int trackerID, InputDevice.Type input, InputDevice.Vector2fState state) {}
    
                    public void onValue(int trackerID, InputDevice.Type input, InputDevice.FloatState state) {}
    
                    public void onAbnormal() {}
    
                    public void onRoleChanged(int trackerID) {}
    
                    public void onTriggerTrackerInfoCallback(int trackerID, String info) {}

                    public void onIs6DofPoseSet(int trackerID, boolean is6DofPose){}

                });
    
                Log.i(TAG, "Input module into tracker");
                // Binding passes the module handle, but unbinding below passes only the context
                // ID.
                nativeBindTrackerComponentForOverlay(mContextID, mTrackerModule.getHandle());
                
                // On provider death the tracker module is unbound, closed and nulled, then
                // acquisition restarts with a fresh manager. Unlike the hand path, no recovery
                // notice is sent to native.
                trackerProvider.getDied().thenAccept(new Consumer<Unit>()
                {
                    public void accept(Unit unit)
                    {
                        Log.i(TAG, "Clear mHandJniModule into native.");
                        
                        nativeUnbindTrackerComponentForOverlay(mContextID);
                        mTrackerModule.close();
                        mTrackerModule = null;
                        
                        RemoteTrackerManager mgr = mAPVRClient.getTrackerManager();
                        if (mgr != null)
                            initializeRemoteTrackingComponent(mgr);
                    }
                });
            }
        });
    }
    
    /**
     * Loads the hand model files: 0 for the nature hand, 1 for the electronic hand.
     */
    public HashMap<String, byte[]> getHandModel(int handType)
    {
        // Dispatches on handType. For example, handType 2 matches neither branch, so the error is
        // logged and null is returned.
        if(handType == 0)
        {
            return getNatureHandModel();
        }
        else if(handType == 1)
        {
            return getElectronicHandModel();
        }
        else
        {
            Log.e("OverlayComponentBridge", "handType(" + handType + ") is not valid. Please check!!!");
            return null;
        }
    }
    
    /**
     * Returns null when the module is absent, when the remote has no model info, when the info has
     * no file descriptor, or when an IOException occurs. Otherwise it opens a stream on the
     * descriptor and returns the map ZipFileUtils builds from it.
     */
    private HashMap<String, byte[]> getNatureHandModel()
    {
        if (mHandJniModule != null)
        {

            try
            {
                // getRemote and getModelInfo are called on every request; nothing is cached here.
                ModelInfo model = mHandJniModule.getRemote().getModelInfo();
                if (model == null)
                {
                    Log.w("OverlayComponentBridge", "ModelInfo is null. So the model isn't in nature hand device.");
                    return null;
                }
                else
                {
                    AssetFileDescriptor afd = model.getFd();
                    if (afd != null)
                    {
                        Log.i("OverlayComponentBridge", "Nature hand afd isn't null. size = " + afd.getLength());
                        // The stream covers the descriptor's asset range, which is the length
                        // logged above.
                        FileInputStream fi = afd.createInputStream();
                        return new ZipFileUtils(fi).fileMap;
                    }
                    else
                    {
                        Log.w("OverlayComponentBridge", "Nature Modelinfo without afd. Please check.");
                        return null;
                    }
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
        }
        else
        {
            Log.d("OverlayComponentBridge", "NatureHandBinder isn't exist.");
            return null;
        }
    }

    private HashMap<String, byte[]> getElectronicHandModel()
    {
        // Same steps as the nature hand path, but the model info comes from the electronic hand
        // and an absent module returns null without logging.
        if (mElectronicHandModule != null)
        {
            try
            {
                ModelInfo model = mElectronicHandModule.getElectronicHand().getHandModelInfo();
                if (model == null)
                {
                    Log.w("OverlayComponentBridge", "ModelInfo is null. So the model isn't in electronic hand device.");
                    return null;
                }
                else
                {
                    AssetFileDescriptor afd = model.getFd();
                    if (afd != null)
                    {
                        Log.i("OverlayComponentBridge", "Electronic hand afd isn't null. size = " + afd.getLength());
                        FileInputStream fi = afd.createInputStream();
                        return new ZipFileUtils(fi).fileMap;
                    }
                    else
                    {
                        Log.w("OverlayComponentBridge", "Electronic Modelinfo without afd. Please check.");
                        return null;
                    }
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
        }
        else
        {
            return null;
        }
    }
    
    /**
     * The tracker ID goes straight to loadModel; a null descriptor, an absent module or an
     * IOException all give null. The IOException catch also covers the stream opening and the
     * ZipFileUtils construction.
     */
    public HashMap<String, byte[]> getTrackerModel(int trackerID)
    {
        try
        {
            if (mTrackerModule != null)
            {
                // loadModel is asked again on each call; the result is not cached.
                AssetFileDescriptor afd = mTrackerModule.loadModel(trackerID);
                if (afd != null)
                {
                    Log.i("OverlayComponentBridge", "Tracker afd isn't null. size = " + afd.getLength());
                    FileInputStream fi = afd.createInputStream();
                    return new ZipFileUtils(fi).fileMap;
                } else
                {
                    Log.w("OverlayComponentBridge", "Nature Modelinfo without afd. Please check.");
                    return null;
                }
            } else
            {
                Log.d("OverlayComponentBridge", "TrackerBinder isn't exist.");
                return null;
            }
            
        } catch (IOException e)
        {
            Log.d("OverlayComponentBridge", "TrackerBinder ask afd IO Exception.");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unbinds before closing, so native stops using a handle before the module behind it is
     * released. Each field is nulled afterwards, so a second call skips these blocks.
     */
    public void close()
    {
        if (mHandJniModule != null)
        {
            nativeUnbindHandComponentForOverlay(mContextID, mHandJniModule.getHandle());
            mHandJniModule.close();
            mHandJniModule = null;
        }

        if(mTrackerModule != null)
        {
            nativeUnbindTrackerComponentForOverlay(mContextID);
            mTrackerModule.close();
            mTrackerModule = null;
        }
    }
    
    /**
     * These natives are static, so the context ID argument is what picks the target on the native
     * side. The int results are ignored everywhere in this class.
     */
    public static native int nativeBindHandComponentForOverlay(int contextID, long handle);
    
    public static native int nativeUnbindHandComponentForOverlay(int contextID, long handle);

    public static native int nativeOnNatureHandAvailable(int contextID, int enumHand);

    public static native void nativeOnElectronicHandConnectionStateChanged(int contextID, int enumHand, boolean isConnected);

    public static native int nativeOnNatureHandUnavailable(int contextID, int enumHand);

    public static native int nativeOnNatureHandRecovery(int contextID);

    public static native int nativeOnNatureHandAbnormal(int contextID);

    public static native void nativeOnElectronicHandAbormal(int contextID);

    public static native void nativeOnElectronicHandRecovery(int contextID);

    public static native void nativeOnNatureHandModelChanged(int contextID);

    public static native void nativeOnElectronicModelChanged(int contextID);

    public static native int nativeBindElectronicHandComponentForOverlay(int contextID,
            ElectronicHandModule module);

    public static native void nativeBindTrackerComponentForOverlay(int contextID, long handle);

    public static native void nativeUnbindTrackerComponentForOverlay(int contextID);

    public static native void nativeOnTrackerStatusChanged(int contextID, int trackerID, int dataType, int eventKey);

    /**
     * Values sent as the dataType argument of nativeOnTrackerStatusChanged. The explicit number,
     * not the ordinal, is what crosses to native, so changing a number changes what native
     * receives, while reordering the constants does not.
     */
    public enum UpdateTrackerDataType {
        ConnectStatus(0),
        ButtonStatus(1),
        TouchStatus(2),
        BatteryStatus(3),
        InteractionInfoChanged(4);
        
        private int mValue;
        private UpdateTrackerDataType(int value) {
            this.mValue = value;
        }
        
        public int getValue() {
            return this.mValue;
        }
    }
}
