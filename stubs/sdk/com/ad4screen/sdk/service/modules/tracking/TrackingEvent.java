/* Stand-in for the Ad4Screen push SDK: tracked event kinds. */
package com.ad4screen.sdk.service.modules.tracking;

public class TrackingEvent {
    public enum Type { CLICK, DISPLAY }
}
