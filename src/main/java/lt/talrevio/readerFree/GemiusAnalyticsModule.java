/*
 * Exposes Gemius audience tracking to React Native JavaScript as a native module. Two methods each
 * build and send a new AudienceEvent on every call, and a third returns the SDK's user agent
 * string for web views through a promise. No state is kept between calls.
 */
package lt.talrevio.readerFree;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;

public class GemiusAnalyticsModule extends ReactContextBaseJavaModule {

    public GemiusAnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods through NativeModules under this name.
        return "GemiusAnalytics";
    }

    @ReactMethod
    public void trackEventWithName(String eventName, String eventGposUrl) {
        AudienceEvent audienceEvent = new AudienceEvent(this.getReactApplicationContext());
        audienceEvent.setScriptIdentifier("YOUR_GEMIUS_SCRIPT_IDENTIFIER");
        audienceEvent.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
        // Both arguments are sent with the event as extra parameters under the keys name and url.
        audienceEvent.addExtraParameter("name", eventName);
        audienceEvent.addExtraParameter("url", eventGposUrl);
        audienceEvent.sendEvent();
        Log.i("Native Gemius", "trackEventWithName: " + eventName + " " + eventGposUrl);
    }

    @ReactMethod
    public void trackNotificationOpen() {
        AudienceEvent audienceEvent = new AudienceEvent(this.getReactApplicationContext());
        audienceEvent.setScriptIdentifier("YOUR_GEMIUS_SCRIPT_IDENTIFIER");
        // This is recorded as an action rather than a page view, tagged with Event set to Push.
        audienceEvent.setEventType(BaseEvent.EventType.ACTION);
        audienceEvent.addExtraParameter("Event", "Push");
        audienceEvent.sendEvent();
        Log.i("Native Gemius", "trackNotificationOpen");
    }

    @ReactMethod
    public void getUA4WebView(Promise promise) {
        // The value comes from the Gemius Config for the application context and reaches
        // JavaScript when the promise resolves.
        promise.resolve(Config.getUA4WebView(this.getReactApplicationContext()));
    }

}
