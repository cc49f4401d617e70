package ixrovik.dalsanex.mediasupport.session;

import android.app.Activity;
import android.content.ComponentName;

public interface MediaSessionHost {

    ComponentName getComponentName();

    boolean isActive();

    TransportControls getResourceIds();

    PlaybackController getPlaybackController();

    Class<? extends Activity> getSessionActivity();

    void release();

}
