/*
 * A TextScreen whose backdrop is a LogoScreen carrying the exit bar image; the backdrop is built
 * on the first getBackdrop call and reused after that.
 */
package app.camera;

import framework.Backdrop;
import framework.TextRenderer;
import framework.TextScreen;
import synoto.Assets;
import app.screen.LogoScreen;

final class FrameScreen extends TextScreen {
    FrameScreen(String text, TextRenderer font, int align) {
        super(text, font, 1);
    }

    public final Backdrop getBackdrop() {
        if (this.footer == null) {
            this.footer = new LogoScreen(this, Assets.whiteTextNoBorder, false);
            this.footer.setImage(Assets.getInstance().getExitBar());
        }

        return this.footer;
    }
}
