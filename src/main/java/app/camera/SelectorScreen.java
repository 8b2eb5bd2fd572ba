/*
 * A PopupPanel whose backdrop is a LogoScreen, created on the first getBackdrop call and reused;
 * buildFormScreen uses it for selector screens.
 */
package app.camera;

import framework.Backdrop;
import framework.PopupPanel;
import synoto.Assets;
import app.screen.LogoScreen;

final class SelectorScreen extends PopupPanel {
    public final Backdrop getBackdrop() {
        if (this.backdrop == null) {
            this.backdrop = new LogoScreen(this, Assets.whiteTextNoBorder, true);
        }

        return this.backdrop;
    }
}
