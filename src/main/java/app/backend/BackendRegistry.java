/*
 * Creates backends by name on first request and caches them. getBackend returns the cached backend
 * when there is one. Otherwise it asks the lookup for a factory and builds a BackendContext from
 * the stored context, both clocks and the name. It then creates the backend and caches it. The
 * method is synchronized, so two concurrent requests for one name on one registry create at most
 * one backend.
 */
package app.backend;

import login.FacebookLoginHost;
import timing.TimeSource;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.HashMap;

public final class BackendRegistry {
  public final HashMap backendCache;
  public final FacebookLoginHost factoryLookup;
  public final BackendContextFactory creationContext;

  public BackendRegistry(Context context, BackendContextFactory creationContextFactory) {
    FacebookLoginHost facebookLoginHost = new FacebookLoginHost(context, 27);

    this.backendCache = new HashMap();
    this.factoryLookup = facebookLoginHost;
    this.creationContext = creationContextFactory;
  }

  public final synchronized Backend getBackend(String backendName) {
    if (this.backendCache.containsKey(backendName))
      return (Backend)this.backendCache.get(backendName);

    CctBackendFactory factory = this.factoryLookup.getBackendFactory(backendName);
    // A name with no factory returns null and nothing is cached, so each later call for that name
    // repeats the lookup.
    if (factory == null)
      return null;

    BackendContextFactory creationContext = this.creationContext;
    Context context = creationContext.context;
    TimeSource wallClock = creationContext.wallClock;
    TimeSource monotonicClock = creationContext.uptimeClock;

    BackendContext context2 = new BackendContext(context, wallClock, monotonicClock, backendName);

    Backend backend = factory.create(context2);
    this.backendCache.put(backendName, backend);
    return backend;
  }
}
