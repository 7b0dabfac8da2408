/*
 * Declares a callback contract through which overlay lifecycle, input, pointer-ray and mode-change
 * notifications cross a process boundary over Android Binder. A caller holds a Proxy that writes
 * the interface token and the arguments into a Parcel and sends it with a transaction code. On the
 * other side, Stub.onTransact checks the token, reads the arguments back in the same order and
 * calls the subclass's method. isDashboardTab and getVROverlayId return values; onTrigger,
 * onDisable and onTrackingModeChanged block for an empty reply; every other call is sent one-way.
 * A process-wide fallback, set once through setDefaultImpl, receives a call whenever transact
 * returns false, and Default supplies do-nothing bodies.
 */
package com.htc.vr.sdk.overlay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

/**
 * The receiving side implements this by extending Stub, while callers use whatever asInterface
 * hands back: either that same local object or a Proxy around a remote binder.
 */
public interface IVROverlayEventCallback extends IInterface {

    /**
     * Being a Binder, an instance passed to another process receives that process's calls in
     * onTransact, which decodes each one and invokes the abstract methods a subclass supplies.
     */
    abstract class Stub extends Binder implements IVROverlayEventCallback
    {
        /**
         * This token is written first in every request, checked by enforceInterface on receipt and
         * used as the lookup key for queryLocalInterface. Both sides must use the identical
         * string, or enforceInterface throws and the request is refused.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVROverlayEventCallback";

        /**
         * Each code pairs one method with one onTransact case, and Proxy and Stub must agree on
         * every number; renumbering one side alone routes calls to the wrong handler. Numbering
         * starts at 1, the value of IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_isDashboardTab = 1;
        static final int TRANSACTION_onVROverlayResume = 2;
        static final int TRANSACTION_onVROverlayPause = 3;
        static final int TRANSACTION_onVROverlayDestroy = 4;
        static final int TRANSACTION_onVRActivityChanged = 5;
        static final int TRANSACTION_onTrigger = 6;
        static final int TRANSACTION_onDisable = 7;
        static final int TRANSACTION_onButtonEvent = 8;
        static final int TRANSACTION_onRayEvent = 9;
        static final int TRANSACTION_onOverlayShow = 10;
        static final int TRANSACTION_onOverlayDismiss = 11;
        static final int TRANSACTION_getVROverlayId = 12;
        static final int TRANSACTION_onButtonDeviceEvent = 13;
        static final int TRANSACTION_onDefaultTriggerIdChanged = 14;
        static final int TRANSACTION_notifyServerShow = 15;
        static final int TRANSACTION_notifyServerHide = 16;
        static final int TRANSACTION_onInteractionModeChange = 17;
        static final int TRANSACTION_onGazeTriggerChange = 18;
        static final int TRANSACTION_onReceiveEvent = 19;
        static final int TRANSACTION_onTrackingModeChanged = 20;

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when caller and implementation share a process, so those calls skip
            // parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder gives null; a binder whose local interface is this type is returned as
         * itself; any other binder, such as one from another process, is wrapped in a new Proxy on
         * every call.
         */
        public static IVROverlayEventCallback asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local object registered under the same descriptor but of
            // an unrelated type from being cast here; such an object falls through to a Proxy.
            if (((iin != null)) && ((iin instanceof IVROverlayEventCallback))) {
                return ((IVROverlayEventCallback) iin);
            }
            return new Proxy(obj);
        }
        @Override
        public IBinder asBinder()
        {
            // The stub is its own binder, so passing asBinder() to another process exposes this
            // object to that process's calls.
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Every case reads arguments in exactly the order the matching Proxy method wrote
            // them. A code with no case here goes to Binder.onTransact.
            switch (code)
            {
            // Answers a query for which descriptor this binder implements, so no token check is
            // done first.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_isDashboardTab:
            {
                // The reply holds an exception marker followed by the boolean as int 1 or 0, the
                // order Proxy.isDashboardTab reads them in.
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isDashboardTab();
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_onVROverlayResume:
            {
                data.enforceInterface(DESCRIPTOR);
                // No reply is written because the proxy sends this code one-way with a null reply
                // parcel; the same holds for every case below that returns without calling
                // writeNoException.
                this.onVROverlayResume();
                return true;
            }
            case TRANSACTION_onVROverlayPause:
            {
                data.enforceInterface(DESCRIPTOR);
                this.onVROverlayPause();
                return true;
            }
            case TRANSACTION_onVROverlayDestroy:
            {
                data.enforceInterface(DESCRIPTOR);
                this.onVROverlayDestroy();
                return true;
            }
            case TRANSACTION_onVRActivityChanged:
            {
                data.enforceInterface(DESCRIPTOR);
                this.onVRActivityChanged();
                return true;
            }
            case TRANSACTION_onTrigger:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                // This call is two-way: the caller stays blocked until the handler returns and
                // writeNoException fills the reply, so a slow handler stalls the sender.
                this.onTrigger(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDisable:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onDisable(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onButtonEvent:
            {
                data.enforceInterface(DESCRIPTOR);
                VREventType _arg0;
                // Each parcelable argument is preceded by an int flag, where nonzero means an
                // object follows and is rebuilt through its CREATOR and zero means the sender
                // passed null, so handlers must accept null for either argument.
                if ((0 != data.readInt())) {
                    _arg0 = VREventType.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                VRInputId _arg1;
                // The flag for the second object is read only after the first object, if present,
                // has been fully consumed, since both sit one after another in the same stream.
                if ((0 != data.readInt())) {
                    _arg1 = VRInputId.CREATOR.createFromParcel(data);
                }
                else {
                    _arg1 = null;
                }
                this.onButtonEvent(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_onRayEvent:
            {
                // The order is screenId, x, y, hasBackground, mirroring Proxy.onRayEvent; swapping
                // the two float reads would silently transpose the coordinates.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                float _arg1;
                _arg1 = data.readFloat();
                float _arg2;
                _arg2 = data.readFloat();
                int _arg3;
                _arg3 = data.readInt();
                this.onRayEvent(_arg0, _arg1, _arg2, _arg3);
                return true;
            }
            case TRANSACTION_onOverlayShow:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onOverlayShow(_arg0);
                return true;
            }
            case TRANSACTION_onOverlayDismiss:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onOverlayDismiss(_arg0);
                return true;
            }
            case TRANSACTION_getVROverlayId:
            {
                data.enforceInterface(DESCRIPTOR);
                // The reply holds an exception marker followed by the int id, matching the two
                // reads in Proxy.getVROverlayId.
                int _result = this.getVROverlayId();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_onButtonDeviceEvent:
            {
                data.enforceInterface(DESCRIPTOR);
                VREventType _arg0;
                if ((0 != data.readInt())) {
                    _arg0 = VREventType.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                VRInputId _arg1;
                if ((0 != data.readInt())) {
                    _arg1 = VRInputId.CREATOR.createFromParcel(data);
                }
                else {
                    _arg1 = null;
                }
                // deviceIndex follows both flagged objects, so they must be read completely first
                // or this read would land inside object data.
                int _arg2;
                _arg2 = data.readInt();
                this.onButtonDeviceEvent(_arg0, _arg1, _arg2);
                return true;
            }
            case TRANSACTION_onDefaultTriggerIdChanged:
            {
                data.enforceInterface(DESCRIPTOR);
                VRInputId _arg0;
                // A single flagged parcelable: zero means the sender passed a null trigger id.
                if ((0 != data.readInt())) {
                    _arg0 = VRInputId.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                this.onDefaultTriggerIdChanged(_arg0);
                return true;
            }
            case TRANSACTION_notifyServerShow:
            {
                data.enforceInterface(DESCRIPTOR);
                this.notifyServerShow();
                return true;
            }
            case TRANSACTION_notifyServerHide:
            {
                data.enforceInterface(DESCRIPTOR);
                this.notifyServerHide();
                return true;
            }
            case TRANSACTION_onInteractionModeChange:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onInteractionModeChange(_arg0);
                return true;
            }
            case TRANSACTION_onGazeTriggerChange:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onGazeTriggerChange(_arg0);
                return true;
            }
            case TRANSACTION_onReceiveEvent:
            {
                data.enforceInterface(DESCRIPTOR);
                // Three plain ints in the order eventType, key, wParam, as Proxy.onReceiveEvent
                // writes them.
                int _arg0;
                _arg0 = data.readInt();
                int _arg1;
                _arg1 = data.readInt();
                int _arg2;
                _arg2 = data.readInt();
                this.onReceiveEvent(_arg0, _arg1, _arg2);
                return true;
            }
            case TRANSACTION_onTrackingModeChanged:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.onTrackingModeChanged(_arg0);
                // Like onTrigger and onDisable, this is a blocking call, so the empty reply must
                // be written for the caller to read.
                reply.writeNoException();
                return true;
            }
            }
            // Unknown codes are handed to the base class rather than ignored.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Proxy turns each interface call into a Binder transaction on mRemote; its only
         * per-instance state is that binder.
         */
        private static class Proxy implements IVROverlayEventCallback
        {
            /**
             * The binder that every transaction of this proxy is sent through, also returned by
             * asBinder.
             */
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }
            /**
             * Returns the same token that each request starts with.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override
            public boolean isDashboardTab() throws RemoteException
            {
                // Both parcels come from the platform pool and go back in finally, so they are
                // recycled even when transact or readException throws, and also on the early
                // fallback return.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call that waits for the reply. Only when
                    // transact returns false and a fallback is installed is the call rerouted to
                    // getDefaultImpl().
                    boolean _status = mRemote.transact(TRANSACTION_isDashboardTab, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isDashboardTab();
                    }
                    // readException rethrows any exception the receiver reported and must come
                    // before readInt because the reply starts with that marker; any nonzero int
                    // then reads as true.
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public void onVROverlayResume() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply parcel means transact returns without waiting
                    // for the handler, and nothing the receiver does, including throwing, reaches
                    // the caller.
                    boolean _status = mRemote.transact(TRANSACTION_onVROverlayResume, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onVROverlayResume();
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onVROverlayPause() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_onVROverlayPause, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onVROverlayPause();
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onVROverlayDestroy() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_onVROverlayDestroy, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onVROverlayDestroy();
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onVRActivityChanged() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_onVRActivityChanged, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onVRActivityChanged();
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onTrigger(int number) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument follows the token, matching the single readInt in the stub
                    // case.
                    _data.writeInt(number);
                    // Flags 0 makes this wait for the receiver even though no value comes back.
                    boolean _status = mRemote.transact(TRANSACTION_onTrigger, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onTrigger(number);
                        return;
                    }
                    // Surfaces a receiver-side exception to this caller; without this read the
                    // blocking call would hide it.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onDisable(int number) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout and blocking behaviour as onTrigger, under its own transaction
                    // code.
                    _data.writeInt(number);
                    boolean _status = mRemote.transact(TRANSACTION_onDisable, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDisable(number);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void onButtonEvent(VREventType vrEventType, VRInputId triggerId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A non-null object is written as flag 1 followed by its own writeToParcel
                    // output with flags 0; null is written as flag 0 alone, which the stub turns
                    // back into null.
                    if ((vrEventType != null)) {
                        _data.writeInt(1);
                        vrEventType.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    if ((triggerId != null)) {
                        _data.writeInt(1);
                        triggerId.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // One-way, so a handler that throws or takes long has no effect on this
                    // caller.
                    boolean _status = mRemote.transact(TRANSACTION_onButtonEvent, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onButtonEvent(vrEventType, triggerId);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onRayEvent(int screenId, float x, float y, int hasBackground) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Two ints around two floats in a fixed order; the stub reads the same four
                    // values in this sequence.
                    _data.writeInt(screenId);
                    _data.writeFloat(x);
                    _data.writeFloat(y);
                    _data.writeInt(hasBackground);
                    boolean _status = mRemote.transact(TRANSACTION_onRayEvent, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRayEvent(screenId, x, y, hasBackground);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onOverlayShow(int overlayId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Carries the overlay id as the only argument of a one-way call.
                    _data.writeInt(overlayId);
                    boolean _status = mRemote.transact(TRANSACTION_onOverlayShow, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onOverlayShow(overlayId);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onOverlayDismiss(int overlayId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(overlayId);
                    boolean _status = mRemote.transact(TRANSACTION_onOverlayDismiss, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onOverlayDismiss(overlayId);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public int getVROverlayId() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocking call whose result is read from the reply after the exception
                    // marker.
                    boolean _status = mRemote.transact(TRANSACTION_getVROverlayId, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getVROverlayId();
                    }
                    _reply.readException();
                    // The returned id is whatever int the receiver's getVROverlayId produced.
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public void onButtonDeviceEvent(VREventType vrEventType, VRInputId triggerId, int deviceIndex) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((vrEventType != null)) {
                        _data.writeInt(1);
                        vrEventType.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    if ((triggerId != null)) {
                        _data.writeInt(1);
                        triggerId.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Written last, after both flagged objects, matching where the stub reads it.
                    _data.writeInt(deviceIndex);
                    boolean _status = mRemote.transact(TRANSACTION_onButtonDeviceEvent, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onButtonDeviceEvent(vrEventType, triggerId, deviceIndex);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onDefaultTriggerIdChanged(VRInputId triggerId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same null-flag encoding used for the trigger id in onButtonEvent.
                    if ((triggerId != null)) {
                        _data.writeInt(1);
                        triggerId.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_onDefaultTriggerIdChanged, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDefaultTriggerIdChanged(triggerId);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void notifyServerShow() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A one-way call with no arguments beyond the token.
                    boolean _status = mRemote.transact(TRANSACTION_notifyServerShow, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyServerShow();
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void notifyServerHide() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_notifyServerHide, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyServerHide();
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onInteractionModeChange(int type) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A plain int argument sent one-way; the stub passes it through unchanged.
                    _data.writeInt(type);
                    boolean _status = mRemote.transact(TRANSACTION_onInteractionModeChange, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onInteractionModeChange(type);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onGazeTriggerChange(int gazeTriggerType) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent one-way like the interaction-mode change, under its own code.
                    _data.writeInt(gazeTriggerType);
                    boolean _status = mRemote.transact(TRANSACTION_onGazeTriggerChange, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onGazeTriggerChange(gazeTriggerType);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onReceiveEvent(int eventType, int key, int wParam) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Order eventType, key, wParam must match the three reads in the stub case.
                    _data.writeInt(eventType);
                    _data.writeInt(key);
                    _data.writeInt(wParam);
                    boolean _status = mRemote.transact(TRANSACTION_onReceiveEvent, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onReceiveEvent(eventType, key, wParam);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override
            public void onTrackingModeChanged(int type) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // Unlike most int notifications here, this one blocks for the reply and
                    // rethrows receiver exceptions.
                    boolean _status = mRemote.transact(TRANSACTION_onTrackingModeChanged, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onTrackingModeChanged(type);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /**
             * The one fallback shared by every Proxy in the process, read through getDefaultImpl
             * each time a transaction is not handled.
             */
            public static IVROverlayEventCallback sDefaultImpl;
        }
        /**
         * A second call after a successful one throws IllegalStateException. Passing null stores
         * nothing and returns false, so a later non-null call still succeeds; for example null
         * returns false, then impl returns true, then any further call throws.
         */
        public static boolean setDefaultImpl(IVROverlayEventCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        /**
         * Returns the fallback or null; each Proxy method checks this only after transact returns
         * false.
         */
        public static IVROverlayEventCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
    /**
     * Blocking call returning a boolean from the receiver.
     */
    boolean isDashboardTab() throws RemoteException;
    void onVROverlayResume() throws RemoteException;
    void onVROverlayPause() throws RemoteException;
    void onVROverlayDestroy() throws RemoteException;
    void onVRActivityChanged() throws RemoteException;
    /**
     * Blocking call with no return value; the caller waits for the receiver to finish.
     */
    void onTrigger(int number) throws RemoteException;
    void onDisable(int number) throws RemoteException;
    /**
     * One-way; either argument may arrive as null.
     */
    void onButtonEvent(VREventType vrEventType, VRInputId triggerId) throws RemoteException;
    void onRayEvent(int screenId, float x, float y, int hasBackground) throws RemoteException;
    void onOverlayShow(int overlayId) throws RemoteException;
    void onOverlayDismiss(int overlayId) throws RemoteException;
    /**
     * Blocking call returning an int.
     */
    int getVROverlayId() throws RemoteException;
    /**
     * One-way; deviceIndex travels after the two nullable objects.
     */
    void onButtonDeviceEvent(VREventType vrEventType, VRInputId triggerId, int deviceIndex) throws RemoteException;
    void onDefaultTriggerIdChanged(VRInputId triggerId) throws RemoteException;
    void notifyServerShow() throws RemoteException;
    void notifyServerHide() throws RemoteException;
    void onInteractionModeChange(int type) throws RemoteException;
    void onGazeTriggerChange(int gazeTriggerType) throws RemoteException;
    void onReceiveEvent(int eventType, int key, int wParam) throws RemoteException;
    /**
     * Blocking call with no return value.
     */
    void onTrackingModeChanged(int type) throws RemoteException;
    /**
     * Default gives a do-nothing implementation that can be passed to setDefaultImpl or extended
     * to override only the needed callbacks; because asBinder returns null it has no binder to
     * send to another process.
     */
    class Default implements IVROverlayEventCallback
    {

        @Override
        public boolean isDashboardTab() throws RemoteException
        {
            // Reports false as the fallback answer.
            return false;
        }
        @Override
        public void onVROverlayResume() throws RemoteException
        {

        }
        @Override
        public void onVROverlayPause() throws RemoteException
        {

        }
        @Override
        public void onVROverlayDestroy() throws RemoteException
        {

        }
        @Override
        public void onVRActivityChanged() throws RemoteException
        {

        }
        @Override
        public void onTrigger(int number) throws RemoteException
        {

        }
        @Override
        public void onDisable(int number) throws RemoteException
        {

        }
        @Override
        public void onButtonEvent(VREventType vrEventType, VRInputId triggerId) throws RemoteException
        {

        }
        @Override
        public void onRayEvent(int screenId, float x, float y, int hasBackground) throws RemoteException
        {

        }
        @Override
        public void onOverlayShow(int overlayId) throws RemoteException
        {

        }
        @Override
        public void onOverlayDismiss(int overlayId) throws RemoteException
        {

        }
        @Override
        public int getVROverlayId() throws RemoteException
        {
            // Reports 0 as the fallback id.
            return 0;
        }
        @Override
        public void onButtonDeviceEvent(VREventType vrEventType, VRInputId triggerId, int deviceIndex) throws RemoteException
        {

        }
        @Override
        public void onDefaultTriggerIdChanged(VRInputId triggerId) throws RemoteException
        {

        }
        @Override
        public void notifyServerShow() throws RemoteException
        {

        }
        @Override
        public void notifyServerHide() throws RemoteException
        {

        }
        @Override
        public void onInteractionModeChange(int type) throws RemoteException
        {

        }
        @Override
        public void onGazeTriggerChange(int gazeTriggerType) throws RemoteException
        {

        }
        @Override
        public void onReceiveEvent(int eventType, int key, int wParam) throws RemoteException
        {

        }
        @Override
        public void onTrackingModeChanged(int type) throws RemoteException
        {

        }
        @Override
        public IBinder asBinder() {
            // No binder exists behind this object, so null is returned.
            return null;
        }
    }

}
