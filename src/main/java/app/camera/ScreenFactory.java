/*
 * Builds themed screens from Assets: a selector panel, two-button dialogs, message screens, and
 * buttons sized to their text. newThemedScreen gives a FrameScreen a titled logo backdrop, an exit
 * bar and a right-hand action, and makes the single factory instance its listener. showMessage
 * records the screen to return to, and onEvent shows it again on event 2. buildFormScreen and
 * buildDialog route their events to MainController instead.
 */
package app.camera;

import framework.DisplayHolder;
import framework.EventSink;
import framework.PopupPanel;
import framework.ScreenBase;
import framework.ScrollingTextItem;
import framework.TextScreen;
import synoto.Assets;
import app.screen.LogoScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds the themed screens and handles their exit event, which returns to the screen saved by
 * showMessage.
 */
public final class ScreenFactory implements EventSink {
    /**
     * Shared by every message screen; it is not overwritten while a TextScreen is current.
     */
    private static ScreenBase previousScreen;
    /**
     * Created on the first newThemedScreen call and reused as the listener of every message
     * screen.
     */
    private static ScreenFactory instance;

    private ScreenFactory() {
    }

    public static PopupPanel buildFormScreen(String leftTxt, String rightTxt) {
        SelectorScreen content = new SelectorScreen();
        content.getOverlay().addBar(Assets.getInstance().getExitBar());
        content.getMainPanel().setBackgroundImage(Assets.getInstance().getBackground());
        content.setListener(MainController.getInstance());
        content.getOverlay().addText(Graphics.LEFT, leftTxt, Assets.whiteOutlineText);
        content.getOverlay().addText(Graphics.RIGHT, rightTxt, Assets.whiteOutlineText);
        content.getOverlay().addImage(Graphics.LEFT, Assets.getInstance().getLeftArrow());
        content.getOverlay().addImage(Graphics.RIGHT, Assets.getInstance().getRightArrow());
        // refresh is called last, after all overlay items are in place.
        content.refresh();
        return content;
    }

    public static TextScreen buildDialog(String title, String message, String leftTxt, String rightTxt) {
        TextScreen content = newThemedScreen(title, message);
        content.getOverlay().addText(Graphics.RIGHT, rightTxt, Assets.whiteOutlineText);
        content.getOverlay().addText(Graphics.LEFT, leftTxt, Assets.whiteOutlineText);
        content.getOverlay().addImage(Graphics.LEFT, Assets.getInstance().getLeftArrow());
        content.getOverlay().addImage(Graphics.RIGHT, Assets.getInstance().getRightArrow());
        // Replaces the factory listener set by newThemedScreen, so exit events reach
        // MainController instead of restoring previousScreen.
        content.setListener(MainController.getInstance());
        return content;
    }

    private static TextScreen newThemedScreen(String title, String message) {
        FrameScreen screen = new FrameScreen(message, Assets.blackOutlineText, 1);
        ((LogoScreen)screen.getBackdrop()).setLabel(title);
        screen.getOverlay().addBar(Assets.getInstance().getExitBar());
        screen.getOverlay().addText(Graphics.RIGHT, Assets.getString(20), Assets.whiteOutlineText);
        screen.getOverlay().addImage(Graphics.RIGHT, Assets.getInstance().getRightArrow());
        // 16777215 is 0xFFFFFF, so foreground, border and background are all white.
        screen.getMainPanel().setForegroundColor(16777215);
        screen.getMainPanel().setBorderColor(16777215);
        screen.getMainPanel().setBackgroundColor(16777215);
        if (instance == null) {
            instance = new ScreenFactory();
        }

        screen.setListener(instance);
        return screen;
    }

    public static ScrollingTextItem createButton(String text) {
        ScrollingTextItem button = new ScrollingTextItem(text, Assets.whiteOutlineText);
        Image on = null;
        Image off = null;
        Image[] onImages = Assets.getInstance().getButtonsOn();
        Image[] offImages = Assets.getInstance().getButtonsOff();

        // Takes the first image, in array order, that is more than 8 pixels wider than the text.
        // For a 50-wide text and widths 40, 60, 80, it picks 60. The off array must line up with
        // the on array index for index.
        for(int i = 0; i < onImages.length; ++i) {
            if (onImages[i].getWidth() > button.getWidth() + 8) {
                on = onImages[i];
                off = offImages[i];
                break;
            }
        }

        // No image is wide enough, so the last pair is used; an empty image array makes this
        // throw.
        if (on == null) {
            on = onImages[onImages.length - 1];
            off = offImages[onImages.length - 1];
        }

        button.setBackgroundImage(on);
        button.setIconImage(off);
        button.setTextAlign(Graphics.HCENTER);
        return button;
    }

    public static void showMessage(String title, String message) {
        // A message shown over another message returns to the screen under both.
        if (!(DisplayHolder.getInstance().getCurrentScreen() instanceof TextScreen)) {
            previousScreen = DisplayHolder.getInstance().getCurrentScreen();
        }

        // The new screen's listener is the factory, so its exit event reaches onEvent below.
        TextScreen scr = newThemedScreen(title, message);
        DisplayHolder.getInstance().show(scr);
    }

    public final void onEvent(int event, Object form, Object items) {
        // Event 2 restores the screen saved by showMessage.
        if (event == 2) {
            DisplayHolder.getInstance().show(previousScreen);
        }

    }
}
