// Stand-in for BMGame.GameKillerApp (an outside Application base class that SFApplication extends): a plain Application.
package BMGame;

import android.app.Application;
import android.util.Log;

/** A plain Application that keeps and logs the int its subclass passes to the constructor. */
public class GameKillerApp extends Application {
    private static final String TAG = "GameKillerApp";
    private final int mode;

    public GameKillerApp(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate mode=" + mode);
        System.out.println("[" + TAG + "] onCreate mode=" + mode);
    }
}
