/*
 * Builds one of two objects, chosen by the id fixed at construction. Id 0 makes a new
 * BackendRegistry from the context held by the first provider and the context factory produced by
 * the second. Any other id makes a LocalEventStore. Its inputs are fresh wall and uptime clocks, a
 * schema taken from the first provider, the default store config, and the second provider, which
 * is passed on without calling get.
 */
package app.backend;

import android.content.Context;

import clock.WallTimeSource;
import inject.InstanceFactory;
import provider.ValueProvider;
import store.LocalEventStore;
import store.StoreConfig;
import store.StoreSchema;
import uptime.UptimeSource;

public final class ServiceProvider implements InstanceFactory {
  public final int switchId;
  public final ValueProvider contextProvider;
  public final ValueProvider creationContextProvider;

  public ServiceProvider(ValueProvider contextProvider, ValueProvider creationContextProvider, int id) {
    this.switchId = id;
    this.contextProvider = contextProvider;
    this.creationContextProvider = creationContextProvider;
  }

  @Override
  public final Object get() {
    switch (this.switchId) {
      case 0:
        // The delegate is read directly instead of calling get, so for id 0 the first provider
        // must be a SwitchingProvider that wraps a Context.
        Context context = (Context)((SwitchingProvider)this.contextProvider).delegate;
        BackendContextFactory creationContextFactory = (BackendContextFactory)((SwitchingProvider)this.creationContextProvider).get();
        // Each call returns a new registry, so its backend cache is shared only by users of that
        // returned instance.
        return new BackendRegistry(context, creationContextFactory);
      default:
        WallTimeSource wallClock = new WallTimeSource(21);
        UptimeSource monotonicClock = new UptimeSource(20);
        StoreSchema schema = (StoreSchema)this.contextProvider.get();
        StoreConfig storeConfig = StoreConfig.DEFAULT;
        ValueProvider provider = this.creationContextProvider;
        return new LocalEventStore(wallClock, monotonicClock, storeConfig, schema, provider);
    }
  }

}
