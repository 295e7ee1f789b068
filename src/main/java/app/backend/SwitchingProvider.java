package app.backend;

import android.content.Context;

import clock.WallTimeSource;
import inject.InstanceFactory;
import uptime.UptimeSource;

public final class SwitchingProvider implements InstanceFactory {
  public final int switchId;
  public final Object delegate;

  public SwitchingProvider(Object object, int id) {
    this.switchId = id;
    this.delegate = object;
  }

  // Id 0 builds a context factory from the wrapped provider's context; any other id returns the wrapped object.
  @Override
  public final Object get() {
    switch (switchId) {
      case 0:
        // Id 0 requires the delegate to be another SwitchingProvider that wraps a Context, or
        // these casts throw ClassCastException. A new factory is built on every call.
        Context context = (Context)((SwitchingProvider)this.delegate).delegate;
        WallTimeSource wallClockProvider = new WallTimeSource(21);
        UptimeSource uptimeClockProvider = new UptimeSource(20);
        return new BackendContextFactory(context, wallClockProvider, uptimeClockProvider);
      default:
        return this.delegate;
    }
  }
}
