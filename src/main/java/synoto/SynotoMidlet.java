/*
 * Starts the app by showing a modal white panel with a centred "Loading.." label, then does the
 * heavy setup on a thread started after the panel is shown. That thread loads images, creates the
 * MainController, loads language 0 and shows the select screen. The static helpers show a message
 * under a title taken from localized strings 10, 11 and 12.
 */
package synoto;

import app.camera.MainController;
import app.camera.ScreenFactory;
import framework.DisplayHolder;
import framework.FrameWorkMidlet;
import framework.PopupPanel;
import framework.ScrollingTextItem;
import framework.Widget;

public class SynotoMidlet extends FrameWorkMidlet implements Runnable {

    public final void init() {
        PopupPanel panel = new PopupPanel();
        panel.setModal(true);
        panel.setVisible(true);
        Widget loading = new ScrollingTextItem(
                "Loading..", Assets.blackOutlineText);
        // Centred by halving the leftover space: a 240-wide screen and 60-wide label give x (240 -
        // 60) >> 1 = 90.
        loading.setPosition(
                (DisplayHolder.getInstance().getWidth() - loading.getWidth()) >> 1,
                (DisplayHolder.getInstance().getHeight() - loading.getHeight()) >> 1);
        panel.getMainPanel().setBackgroundColor(0xFFFFFF);
        panel.getMainPanel().add(loading);
        DisplayHolder.getInstance().show(panel);
        new Thread(this).start();
    }

    public static void showInfo(String message) {
        ScreenFactory.showMessage(Assets.getString(10), message);
    }

    public static void showWarning(String message) {
        ScreenFactory.showMessage(Assets.getString(11), message);
    }

    public static void showHelp(String message) {
        ScreenFactory.showMessage(Assets.getString(12), message);
    }

    /**
     * Images load before the controller is created and the menu screen is shown. Language 0 is
     * loaded on every start.
     */
    public void run() {
        Assets.getInstance().loadImages();
        MainController.getInstance();
        MainController.loadLanguage(0);
        DisplayHolder.getInstance().show(MainController.getInstance().getSelectScreen());
    }

    public void VSERV_BCI_orgApp_Start_000() {
        super.VSERV_BCI_orgApp_Start_000();
    }
}
