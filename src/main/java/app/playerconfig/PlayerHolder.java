package app.playerconfig;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.playerapi.PlayerController;

import dalsanex.ixrovik.mediaplayer.exo.MediaPlayerService;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the one player controller of the process. The player service publishes it when it
 * starts; screens bind the service and listen for the controller.
 */
public final class PlayerHolder {

    private static final PlayerHolder INSTANCE = new PlayerHolder();

    private PlayerController controller;
    private final List<PlayerListener> listeners = new ArrayList<>();
    private ServiceConnection connection;

    public interface PlayerListener {
        default void onControllerReady(PlayerController controller) {
        }

        default void onControllerReleased() {
        }
    }

    private PlayerHolder() {
    }

    public static PlayerHolder getInstance() {
        return INSTANCE;
    }

    public PlayerController getController() {
        return controller;
    }

    public void setController(PlayerController controller) {
        this.controller = controller;
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            if (controller != null) {
                listener.onControllerReady(controller);
            } else {
                listener.onControllerReleased();
            }
        }
    }

    /**
     * Joins the player for the activity's lifetime (see addListener). With unbindOnDestroy the
     * binding ends with the activity, at once when it is already destroyed.
     */
    public void bind(Activity activity, PlayerListener listener, boolean unbindOnDestroy) {
        final Context context = activity.getApplicationContext();
        if (activity instanceof LifecycleOwner
                && ((LifecycleOwner) activity).getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            if (unbindOnDestroy) {
                unbind(context);
            }
            return;
        }
        addListener(activity, listener);
        if (unbindOnDestroy && activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    unbind(context);
                }
            });
        }
    }

    /**
     * Starts and binds the player service once, so that it publishes its controller.
     */
    private void connect(Context context) {
        if (connection == null) {
            Intent intent = new Intent(context, MediaPlayerService.class);
            context.startService(intent);
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (service instanceof PlayerController && service != controller) {
                        setController((PlayerController) service);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    setController(null);
                }
            };
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbind(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
    }

    /**
     * Joins the player: starts and binds its service when not bound yet, and adds a listener
     * until the activity is destroyed; it is told at once when a controller exists.
     */
    public void addListener(Activity activity, final PlayerListener listener) {
        connect(activity.getApplicationContext());
        observe(activity, listener, true);
    }

    /**
     * Adds (observe true) or removes (false) a listener bound to the activity's lifetime.
     */
    public void observe(Activity activity, final PlayerListener listener, boolean observe) {
        if (!observe) {
            listeners.remove(listener);
            return;
        }
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    listeners.remove(listener);
                }
            });
        }
        if (controller != null) {
            listener.onControllerReady(controller);
        }
    }

    /**
     * Ends the binding, stops the player service and drops the controller.
     */
    public void release(Application application, Runnable callback) {
        unbind(application);
        application.stopService(new Intent(application, MediaPlayerService.class));
        setController(null);
        if (callback != null) {
            callback.run();
        }
    }
}
