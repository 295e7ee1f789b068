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
    return (IBinder)this;
  }
  
  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    String str = PelvoVioActivityCallback.DESCRIPTOR;
    // Codes 1 to 16777215 must carry this interface's descriptor token, or enforceInterface throws
    // a SecurityException.
    if (code >= 1 && code <= 16777215)
      data.enforceInterface(str); 
    if (code == 1598968902) {
      reply.writeString(str);
      return true;
    } 
    // Only code 2 is handled here; every other code falls back to Binder's default handling.
    if (code != 2)
      return super.onTransact(code, data, reply, flags); 
    data.readString();
    Bundle bundle = data.readInt() != 0 ? (Bundle)Bundle.CREATOR.createFromParcel(data) : null;
    onCallback();
    reply.writeNoException();
    return true;
  }
}
