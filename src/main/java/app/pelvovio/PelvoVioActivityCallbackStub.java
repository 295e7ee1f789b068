/*
 * A binder stub that turns incoming transactions into onCallback calls. An interface query replies
 * with the descriptor. Code 2 reads a string and an optional Bundle, calls onCallback, then writes
 * a no-exception reply. Every other code goes to Binder's default handling.
 */
package app.pelvovio;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 这是一个手动或自动生成的支持类，用于包装跨进程服务调用。
 */
public abstract class PelvoVioActivityCallbackStub extends Binder implements PelvoVioActivityCallback {
  @Override
  public final IBinder asBinder() {
    return this;
  }
  
  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    String str = PelvoVioActivityCallback.DESCRIPTOR;
    // Call codes must carry this interface's descriptor token, or enforceInterface throws
    // a SecurityException.
    if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION)
      data.enforceInterface(str); 
    if (code == IBinder.INTERFACE_TRANSACTION) {
      reply.writeString(str);
      return true;
    } 
    if (code != 2)
      return super.onTransact(code, data, reply, flags); 
    data.readString();
    // A nonzero int means a Bundle follows in the parcel and zero means null. Reading it keeps the
    // parcel position in step with what the sender wrote.
    Bundle bundle = data.readInt() != 0 ? (Bundle)Bundle.CREATOR.createFromParcel(data) : null;
    onCallback();
    reply.writeNoException();
    return true;
  }
}
