/*
 * Stand-in for android.os.IVoIPInterface, the binder interface of the vendor "voip" system service.
 * Stock Android has no such service, so ServiceManager.checkService("voip") answers null and
 * asInterface answers null with it; only the members the app calls are declared.
 */
package android.os;

public interface IVoIPInterface extends IInterface {

    boolean isVoIPIdle() throws RemoteException;

    abstract class Stub extends Binder implements IVoIPInterface {
        private static final String DESCRIPTOR = "android.os.IVoIPInterface";

        /** The in-process implementation behind the binder, or null when there is none. */
        public static IVoIPInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVoIPInterface ? (IVoIPInterface) local : null;
        }
    }
}
