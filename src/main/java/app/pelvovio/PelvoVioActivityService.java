/*
 * A binder interface for a service that exposes an active count, five Bundle getters about the
 * small icon, and a session reset.
 */
package app.pelvovio;

import android.os.Bundle;
import android.os.IInterface;

public interface PelvoVioActivityService extends IInterface {
  String DESCRIPTOR = "android$support$customtabs$trusted$IPelvoVioActivityService".replace('$', '.');
  
  int getActiveCount();
  
  Bundle getSmallIconBitmap();
  
  Bundle getSmallIconBundle();
  
  Bundle getSmallIconColor() ;
  
  Bundle getSmallIconSize();
  
  Bundle getSmallIconUri();
  
  void resetSession();
}
