/*
 * Kinds of screen that a screen event can report; ScreenStreamEvent writes the chosen constant by
 * its name.
 */
package pro.userx.server.model.request;

import androidx.annotation.Keep;

public enum DeviceScreenType {
    @Keep UNKNOWN,
    @Keep ACTIVITY,
    @Keep FRAGMENT,
    @Keep MODAL,
    @Keep MENU,
    @Keep DRAWER_LAYOUT
}
