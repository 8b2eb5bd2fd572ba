/*
 * Runs a photo composition flow on a small device: the user picks a background (a bundled frame
 * image, an image file or a camera shot), then a photo from a file or the camera, crops it, merges
 * it over the background with zoom controls, and finally saves the result as a PNG file or sends
 * it as an MMS. Framework events arrive in onEvent, which uses the event type, the source widget
 * and the current screen to call switchScreen with a screen obtained through buildScreen. Images
 * pass from step to step through shared fields: mainImage, backgroundImage, previewImage,
 * croppedImage and mergedImage. switchScreen releases the images tied to a screen as it is left.
 * The crop and merge step runs on a separate thread through run().
 */
package app.camera;

import framework.ChoiceList;
import framework.CropCanvas;
import framework.EmptyWidget;
import framework.EventSink;
import framework.FileBrowser;
import framework.FrameWorkMidlet;
import framework.ImageItem;
import framework.ImageScaler;
import framework.ImageScroller;
import framework.PopupPanel;
import framework.ScreenBase;
import framework.ScreenManager;
import framework.ScrollingTextItem;
import framework.Store;
import framework.Style;
import framework.TextDirection;
import framework.TextEditor;
import framework.TextScreen;
import framework.Widget;
import framework.ZoomImageScreen;

import app.screen.ListLayout;

import synoto.Assets;
import synoto.BmpEncoder;
import synoto.SynotoMidlet;
import synoto.PngEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

/**
 * Single controller reached through getInstance(). It receives framework events in onEvent and
 * does the crop and merge work in run() when a thread is started on it.
 */
public final class MainController implements EventSink, Runnable {
   private static MainController instance;
   // 1 = frame from resources, 2 = image file, 3 = camera capture
   private static int backgroundSource;
   /**
    * Background image taken from a file browser or the camera. getBackgroundImage returns it when
    * backgroundSource is 2 or 3.
    */
   private Image mainImage;
   /**
    * panelStyle becomes the scroll listener of the save and send panels, listStyle that of the
    * contacts list, and menuLayout that of the menu-like screens.
    */
   private Style panelStyle = new Style(0, 8, 8, 1);
   private Style listStyle = new Style(0, 0, 0, 4);
   private ListLayout menuLayout = new ListLayout(8);
   /**
    * Cached background. For frames (source 1) it is loaded once by loadBackground and kept until
    * switchScreen nulls it, so the next request reloads it from the current frameNumber.
    */
   private Image backgroundImage;
   /**
    * Photo picked from a file or the camera. buildScreen(5) gives it to the crop canvas, so it
    * must be set before the crop screen is requested.
    */
   private static Image previewImage;
   /**
    * croppedImage holds the crop result. mergedImage holds the merged image that is
    * shown, saved and sent.
    */
   private Image croppedImage;
   private Image mergedImage;
   /**
    * The screen fields stay null until buildScreen creates them. frameScreen and selectScreen are
    * set back to null when they are left, so they are rebuilt on their next use.
    */
   private PopupPanel contactsScreen;
   private PopupPanel demoScreen;
   private PopupPanel selectScreen;
   private ScrollingTextItem startButton;
   private ScrollingTextItem extraButton;
   private ImageItem bannerImage;
   private PopupPanel frameScreen;
   private ChoiceList frameList;
   private PopupPanel photoFileScreen;
   private FileBrowser photoBrowser;
   private PopupPanel backgroundScreen;
   private ScrollingTextItem addPhotoButton;
   private ImageScroller backgroundView;
   private PopupPanel photoSourceScreen;
   private ScrollingTextItem photoFileButton;
   private ScrollingTextItem photoCameraButton;
   private PopupPanel cropScreen;
   private CropCanvas cropCanvas;
   private PopupPanel mergeScreen;
   private ZoomImageScreen zoomView;
   private EmptyWidget zoomInButton;
   private EmptyWidget zoomOutButton;
   private PopupPanel resultScreen;
   private ScrollingTextItem sendButton;
   private ScrollingTextItem saveButton;
   private ImageScroller resultView;
   private PopupPanel saveScreen;
   private FileBrowser saveBrowser;
   private TextEditor fileNameEditor;
   private PopupPanel sendScreen;
   private TextEditor numberEditor;
   private TextEditor subjectEditor;
   private TextEditor messageEditor;
   private ImageScroller sendPreview;
   private ScrollingTextItem contactsButton;
   private PopupPanel sourceScreen;
   private ScrollingTextItem framesButton;
   private ScrollingTextItem backgroundFileButton;
   private ScrollingTextItem backgroundCameraButton;
   private PopupPanel backgroundFileScreen;
   private FileBrowser backgroundBrowser;
   /**
    * Created on first use by getCameraView. Until then it is null, and the source tests in onEvent
    * that compare against it do not match.
    */
   private CameraCanvas camera;
   /**
    * 1 when the camera is capturing the photo to crop, 0 when it is capturing the background.
    * onEvent reads it to choose where a camera event leads.
    */
   private static int captureTarget = 0;
   /**
    * Confirmation dialog for the crop, built on first need and reused afterwards.
    */
   private TextScreen cropDialog;
   private ScrollingTextItem firstLanguageButton;
   private ScrollingTextItem secondLanguageButton;
   private PopupPanel languageScreen;
   /**
    * Lets the result-screen hint appear once after each merge. It is set on entering the merge
    * screen and cleared when the hint is shown.
    */
   private boolean showHint = true;
   /**
    * One-based frame index taken from the frame list (selected index + 1). loadBackground uses it
    * to pick the resource name.
    */
   private static int frameNumber;
   /**
    * Scratch list of MMS parts. sendMms empties it at the start of each send.
    */
   private Vector messageParts = new Vector();
   /**
    * Phone numbers in the same order as the contact entries that loadContacts adds, so a focus
    * index in the contacts list picks the matching number.
    */
   private Vector contactNumbers = new Vector();

   private MainController() {
   }

   /**
    * Creates the camera canvas lazily and keeps it for later captures.
    */
   private CameraCanvas getCameraView() {
      if (this.camera == null) {
         this.camera = new CameraCanvas();
      }

      return this.camera;
   }

   /**
    * Maps the focused contacts entry to its number through contactNumbers. This depends on
    * loadContacts filling both in the same order. When only the placeholder is shown, the list is
    * empty, number stays "" and string 13 is shown as a warning instead of moving to the send
    * screen.
    */
   private void useSelectedContact() {
      String number = "";
      if (this.contactNumbers.size() > 0) {
         int index = this.contactsScreen.getMainPanel().getFocusIndex();
         // The bounds check keeps a focus index outside the collected numbers from reading past
         // the list. In that case number stays empty.
         if (index >= 0 && index < this.contactNumbers.size()) {
            number = this.contactNumbers.elementAt(index).toString();
         }
      }

      if (number.length() > 0) {
         this.numberEditor.setText(number);
         this.switchScreen(this.getSendScreen());
         return;
      }

      SynotoMidlet.showWarning(Assets.getString(13));
   }

   /**
    * Reloads the UI strings from "langfile" for the given language index (0 or 1 from the language
    * buttons). The busy indicator is shown while loading.
    */
   public static void loadLanguage(int language) {
      ScreenManager.getInstance().showBusy();
      Assets.getInstance().loadStrings("langfile", language);
      ScreenManager.getInstance().hideBusy();
   }

   /**
    * Dispatches on the event type. In the screen-based branches, type 1 steps back one screen,
    * type 2 confirms and moves forward, and type 0 handles selection of a widget. For the camera,
    * type 1 and 2 do the reverse: type 1 delivers a captured image and type 2 leaves without one.
    * Within each type, the tests run in order and most of them return on the first match.
    */
   public final void onEvent(int type, Object source, Object extra) {
      ScreenBase current = ScreenManager.getInstance().getCurrentScreen();
      if (type == 1) {
         // With the crop dialog up, a type 1 event that has a source returns to the crop screen
         // without confirming the selection.
         if (current.equals(this.cropDialog) && source != null) {
            ScreenManager.getInstance().show(this.cropScreen);
            return;
         }

         // The camera is put on the display directly, not through ScreenManager, so its events are
         // matched by source before any test of the current screen. captureTarget tells a photo
         // capture (1) from a background capture (0).
         if (source.equals(this.camera) && captureTarget == 1) {
            captureTarget = 1;
            previewImage = this.camera.consumeImage();
            this.switchScreen(this.getCropScreen());
            return;
         }

         // A background capture stores the shot as mainImage, so with backgroundSource 3
         // getBackgroundImage returns it on the background screen.
         if (source.equals(this.camera) && captureTarget == 0) {
            this.mainImage = this.camera.consumeImage();
            this.switchScreen(this.getBackgroundScreen());
            return;
         }

         // The tests below map each screen to the one before it. The background file, frame and
         // background screens return to the source choice; the photo source screen returns to the
         // background; the photo file and crop screens return to the photo source; merge returns
         // to crop; result returns to select; save and send return to result.
         if (current.equals(this.backgroundFileScreen)) {
            this.switchScreen(this.getSourceScreen());
            return;
         }

         if (current.equals(this.contactsScreen)) {
            this.switchScreen(this.getSendScreen());
            return;
         }

         if (current.equals(null) || current.equals(this.sourceScreen)) {
            this.switchScreen(this.getSelectScreen());
            return;
         }

         if (current.equals(this.frameScreen)) {
            this.switchScreen(this.getSourceScreen());
            return;
         }

         if (current.equals(this.backgroundScreen)) {
            this.switchScreen(this.getSourceScreen());
            return;
         }

         if (current.equals(this.photoSourceScreen)) {
            this.switchScreen(this.getBackgroundScreen());
            return;
         }

         if (current.equals(this.photoFileScreen)) {
            this.switchScreen(this.getPhotoSourceScreen());
            return;
         }

         if (current.equals(this.cropScreen)) {
            this.switchScreen(this.getPhotoSourceScreen());
            return;
         }

         if (current.equals(this.mergeScreen)) {
            this.switchScreen(this.getCropScreen());
            return;
         }

         if (current.equals(this.resultScreen)) {
            this.switchScreen(this.getSelectScreen());
            return;
         }

         if (current.equals(this.saveScreen)) {
            this.switchScreen(this.getResultScreen());
            return;
         }

         if (current.equals(this.sendScreen)) {
            this.switchScreen(this.getResultScreen());
            return;
         }
      } else if (type == 2) {
         // Confirming the dialog fixes the selection and then starts run() on a new thread. run()
         // does the crop and switches to the merge screen while the crop screen shows in the
         // meantime.
         if (current.equals(this.cropDialog)) {
            this.cropCanvas.confirmSelection();
            ScreenManager.getInstance().show(this.cropScreen);
            (new Thread(this)).start();
            return;
         }

         // For the camera a type 2 event leaves capture without an image. It returns to the screen
         // that opened the camera, chosen by captureTarget.
         if (source.equals(this.camera) && captureTarget == 1) {
            this.switchScreen(this.getPhotoSourceScreen());
            return;
         }

         if (source.equals(this.camera) && captureTarget == 0) {
            this.switchScreen(this.getSourceScreen());
            return;
         }

         // On the contacts list, confirming takes the focused contact's number into the send form.
         if (current.equals(this.contactsScreen)) {
            this.useSelectedContact();
            return;
         }

         // This test comes before the per-screen branches below, so a screen whose right label
         // reads "Exit" or string 14 ends the app here and never reaches its own branch. The
         // literal matches the language screen, which is built with "Exit".
         if (current.getOverlay().getLabel(Graphics.RIGHT).equals("Exit") || current.getOverlay().getLabel(Graphics.RIGHT).equals(Assets.getString(14))) {
            FrameWorkMidlet.getInstance().destroyApp(true);
            return;
         }

         // An event whose extra object is the current screen itself also ends the app.
         if (current.equals(extra)) {
            FrameWorkMidlet.getInstance().destroyApp(true);
            return;
         }

         // Confirming a frame: a selected index of 0 gives frameNumber 1, so the resource
         // "/BG-1.png" is used when the background is not cached yet. The background screen then
         // shows it.
         if (current.equals(this.frameScreen)) {
            frameNumber = this.frameList.getSelectedIndex() + 1;
            this.backgroundImage = this.getBackgroundImage();
            this.switchScreen(this.getBackgroundScreen());
            return;
         }

         // Shares loadPreviewFromFile with the type 0 event from the photo browser. If nothing
         // loads, the screen stays as it is.
         if (current.equals(this.photoFileScreen)) {
            this.loadPreviewFromFile();
            return;
         }

         if (current.equals(this.cropScreen)) {
            // A getSelectionState() result of 1 asks for confirmation through a dialog that is built
            // once and reused. A result of 2 starts the merge work at once. Any other value shows
            // string 5 and stays on the crop screen.
            if (this.cropCanvas.getSelectionState() == 1) {
               if (this.cropDialog == null) {
                  this.cropDialog = ScreenFactory.buildDialog(Assets.getString(12), Assets.getString(25), Assets.getString(19), Assets.getString(18));
               }

               ScreenManager.getInstance().show(this.cropDialog);
               return;
            }

            if (this.cropCanvas.getSelectionState() == 2) {
               (new Thread(this)).start();
               return;
            }

            SynotoMidlet.showHelp(Assets.getString(5));
            return;
         }

         if (current.equals(this.mergeScreen)) {
            // The image returned by getMergedImage() becomes the result that is shown, saved and sent.
            this.mergedImage = this.zoomView.getMergedImage();
            this.switchScreen(this.getResultScreen());
            return;
         }

         // A null path, or one of at most one character, is rejected with string 21, and an empty
         // file name with string 22. Both checks return before the screen changes.
         if (current.equals(this.saveScreen)) {
            String path;
            if ((path = this.saveBrowser.getPath()) == null || path.length() <= 1) {
               SynotoMidlet.showInfo(Assets.getString(21));
               return;
            }

            if (this.fileNameEditor.getText().length() == 0) {
               SynotoMidlet.showInfo(Assets.getString(22));
               return;
            }

            // The switch to the result screen comes before the write, so the outcome message is
            // shown over the result screen.
            this.switchScreen(this.getResultScreen());
            Image image = this.mergedImage;
            String folder = FileBrowser.rootUrl + path;
            String fileName = this.fileNameEditor.getText();
            ScreenManager.getInstance().showBusy();
            FileConnection connection = null;
            OutputStream stream = null;

            try {
               // The whole image is copied to an int array before PNG encoding. A 240x320 image
               // needs 76,800 ints, about 300 KB, which is why an OutOfMemoryError is caught
               // below.
               int[] pixels = new int[image.getWidth() * image.getHeight()];
               image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
               byte[] png = PngEncoder.encodePng(image.getWidth(), image.getHeight(), pixels);
               // The URL is the browser root URL plus the chosen path, the typed name and ".png".
               // FileConnection.create() throws an IOException if the file already exists, so that
               // case ends in the string 41 warning with the exception message.
               connection = (FileConnection)Connector.open(folder + fileName + ".png");
               connection.create();
               stream = connection.openOutputStream();
               stream.write(png);
               stream.close();
               connection.close();
               SynotoMidlet.showInfo(Assets.getString(40));
            } catch (Exception e) {
               SynotoMidlet.showWarning(Assets.getString(41) + " " + e.getMessage());
            } catch (OutOfMemoryError e) {
               e.printStackTrace();
               System.gc();
               ScreenManager.getInstance().hideBusy();
               SynotoMidlet.showWarning(Assets.getString(42));
            } finally {
               ScreenManager.getInstance().hideBusy();
               // Closed here as well, for a failure part way; a second close does nothing.
               try {
                  if (stream != null) {
                     stream.close();
                  }
                  if (connection != null) {
                     connection.close();
                  }
               } catch (IOException e) {
               }
            }

            return;
         } else if (current.equals(this.sendScreen)) {
            // Number and subject are required (strings 23 and 24). The message text may be empty,
            // in which case the text part is zero bytes long.
            if (this.numberEditor.getText().length() == 0) {
               SynotoMidlet.showInfo(Assets.getString(23));
               return;
            }

            if (this.subjectEditor.getText().length() == 0) {
               SynotoMidlet.showInfo(Assets.getString(24));
               return;
            }

            this.switchScreen(this.getResultScreen());
            this.sendMms(this.numberEditor.getText(), this.subjectEditor.getText(), this.messageEditor.getText(), this.mergedImage);
            return;
         }
      } else if (type == 0) {
         // Zoom buttons are checked without returning. They then run through the chain below,
         // where no further test matches them.
         if (source.equals(this.zoomInButton)) {
            this.zoomView.zoomIn();
         }

         if (source.equals(this.zoomOutButton)) {
            this.zoomView.zoomOut();
         }

         // While the contacts list is showing, any selection picks the focused contact, whatever
         // the source.
         if (ScreenManager.getInstance().getCurrentScreen().equals(this.contactsScreen)) {
            this.useSelectedContact();
         } else if (source.equals(this.backgroundFileButton)) {
            backgroundSource = 2;
            this.buildScreen(14);
            this.switchScreen(this.backgroundFileScreen);
         } else if (source.equals(this.framesButton)) {
            backgroundSource = 1;
            this.buildScreen(1);
            this.switchScreen(this.frameScreen);
         } else if (source.equals(this.photoCameraButton)) {
            captureTarget = 1;
            FrameWorkMidlet.getDisplay().setCurrent(this.getCameraView());
            this.camera.startPreview();
         } else if (source.equals(this.backgroundCameraButton)) {
            captureTarget = 0;
            backgroundSource = 3;
            FrameWorkMidlet.getDisplay().setCurrent(this.getCameraView());
            this.camera.startPreview();
         } else if (source.equals(this.backgroundBrowser)) {
            if (this.backgroundBrowser.loadPreview()) {
               this.mainImage = this.backgroundBrowser.getPreview();
               this.backgroundBrowser.setPreview(null);
               this.switchScreen(this.getBackgroundScreen());
            }
         } else if (source.equals(this.contactsButton)) {
            if (this.contactsScreen == null) {
               this.buildScreen(12);
            }

            this.switchScreen(this.contactsScreen);
         } else if (source.equals(this.extraButton)) {
            this.buildScreen(10);
            this.switchScreen(null);
         } else if (source.equals(this.startButton)) {
            this.switchScreen(this.getSourceScreen());
         } else if (!source.equals(this.addPhotoButton) && !source.equals(this.backgroundView)) {
            if (source.equals(this.photoFileButton)) {
               this.buildScreen(2);
               this.switchScreen(this.photoFileScreen);
            } else if (source.equals(this.photoBrowser)) {
               this.loadPreviewFromFile();
            } else if (source.equals(this.sendButton)) {
               this.switchScreen(this.getSendScreen());
            } else if (source.equals(this.saveButton)) {
               this.buildScreen(8);
               this.switchScreen(this.saveScreen);
            } else if (source.equals(this.frameList)) {
               frameNumber = this.frameList.getSelectedIndex() + 1;
               this.backgroundImage = this.getBackgroundImage();
               this.switchScreen(this.getBackgroundScreen());
            }
         } else {
            this.switchScreen(this.getPhotoSourceScreen());
         }

         // The language buttons are tested after the chain above. They only reload the strings and
         // do not change the screen here.
         if (source.equals(this.firstLanguageButton)) {
            loadLanguage(0);
            return;
         }

         if (source.equals(this.secondLanguageButton)) {
            loadLanguage(1);
         }
      }

   }

   /**
    * Moves a successfully loaded file image into previewImage, clears the browser's copy and opens
    * the crop screen, which then shows it. When loadPreview returns false, nothing changes.
    */
   private void loadPreviewFromFile() {
      if (this.photoBrowser.loadPreview()) {
         previewImage = this.photoBrowser.getPreview();
         this.photoBrowser.setPreview(null);
         this.switchScreen(this.getCropScreen());
      }

   }

   /**
    * Each getter below calls buildScreen first, so the screen exists before its field is returned.
    * Where that case has an update step, its content is refreshed too, for example the current
    * image or the browser reset to its root.
    */
   private PopupPanel getSourceScreen() {
      this.buildScreen(13);
      return this.sourceScreen;
   }

   private PopupPanel getResultScreen() {
      this.buildScreen(7);
      return this.resultScreen;
   }

   private PopupPanel getCropScreen() {
      this.buildScreen(5);
      return this.cropScreen;
   }

   private PopupPanel getPhotoSourceScreen() {
      this.buildScreen(4);
      return this.photoSourceScreen;
   }

   private PopupPanel getSendScreen() {
      this.buildScreen(9);
      return this.sendScreen;
   }

   private PopupPanel getBackgroundScreen() {
      this.buildScreen(3);
      return this.backgroundScreen;
   }

   /**
    * Lazily creates the single controller. The method is synchronized, so two threads cannot both
    * create an instance.
    */
   public static synchronized MainController getInstance() {
      if (instance == null) {
         instance = new MainController();
      }

      return instance;
   }

   public final PopupPanel getSelectScreen() {
      this.buildScreen(0);
      return this.selectScreen;
   }

   /**
    * Builds a screen by numeric id. The first call for most ids creates the widgets and returns.
    * Later calls either do nothing or update the existing screen (reset a browser, set the current
    * image). Ids 11, 12 and 17 build anew on each call, id 10 does nothing, and ids that have no
    * case fall to default.
    */
   private void buildScreen(int screenId) {
      switch(screenId) {
      case 0:
         if (this.selectScreen == null) {
            this.selectScreen = ScreenFactory.buildFormScreen(null, Assets.getString(14));
            this.bannerImage = new ImageItem(Assets.getInstance().getBackground());
            this.bannerImage.setEnabled(false);
            this.startButton = ScreenFactory.createButton(Assets.getString(2));
            this.extraButton = ScreenFactory.createButton(Assets.getString(12));
            this.selectScreen.getMainPanel().add(this.bannerImage);
            this.selectScreen.getMainPanel().add(this.startButton);
            this.selectScreen.getMainPanel().setScrollListener(this.menuLayout);
            return;
         }
         break;
      // The title sits at y 8 and the list starts 8 below it. With a title height of 20, y is 36
      // and the list takes the panel height minus 36.
      case 1:
         if (this.frameScreen == null) {
            this.frameScreen = ScreenFactory.buildFormScreen(Assets.getString(16), Assets.getString(17));
            Store title = new Store(Assets.getString(0), ScreenManager.getInstance().getWidth(), Assets.whiteText, 7, false);
            title.setEnabled(false);
            title.setPosition(0, 8);
            int y = 8 + (title.getHeight() + 8);
            this.frameList = new ChoiceList(ScreenManager.getInstance().getWidth(), this.frameScreen.getMainPanel().getHeight() - y);
            this.frameList.setPosition(0, y);
            this.frameList.setFrames(Assets.getInstance().getFrameImages());
            this.frameScreen.getMainPanel().add(title);
            this.frameScreen.getMainPanel().add(this.frameList);
            return;
         }
         break;
      // The browser starts 16 below the top of the title and gets the remaining panel height. On
      // reuse it only returns to its root folder.
      case 2:
         if (this.photoFileScreen == null) {
            this.photoFileScreen = ScreenFactory.buildFormScreen(Assets.getString(16), Assets.getString(14));
            Store title = new Store(Assets.getString(26), ScreenManager.getInstance().getWidth(), Assets.whiteText, 1, false);
            title.setPosition(0, 8);
            title.setEnabled(false);
            this.photoBrowser = new FileBrowser(this.photoFileScreen.getMainPanel().getWidth(), this.photoFileScreen.getMainPanel().getHeight() - title.getHeight() - 16, Assets.blackText);
            this.photoBrowser.setPosition(0, title.getHeight() + 16);
            this.photoFileScreen.getMainPanel().add(title);
            this.photoFileScreen.getMainPanel().add(this.photoBrowser);
            return;
         }

         this.photoBrowser.goToRoot();
         return;
      case 3:
         if (this.backgroundScreen == null) {
            this.backgroundScreen = ScreenFactory.buildFormScreen(Assets.getString(16), Assets.getString(14));
            Store title = new Store(Assets.getString(1), ScreenManager.getInstance().getWidth(), Assets.whiteText, 7, false);
            title.setEnabled(false);
            this.addPhotoButton = ScreenFactory.createButton(Assets.getString(31));
            // The view height leaves room for the title and the button plus 32 pixels of gaps,
            // four gaps of 8.
            this.backgroundView = new ImageScroller(null, ScreenManager.getInstance().getWidth(), this.backgroundScreen.getMainPanel().getHeight() - 32 - this.addPhotoButton.getHeight() - title.getHeight());
            this.backgroundView.setBorderColor(5774849);
            // Scroll steps are a quarter of the view size: a 240-wide view scrolls 60 pixels
            // horizontally per step.
            this.backgroundView.setHStep(this.backgroundView.getWidth() >> 2);
            this.backgroundView.setVStep(this.backgroundView.getHeight() >> 2);
            this.backgroundView.setImage(this.getBackgroundImage());
            title.setPosition(0, 8);
            int y = 8 + (8 + title.getHeight());
            this.backgroundView.setPosition(centerX(this.backgroundView), y);
            y += this.backgroundView.getHeight() + 8;
            // Subtraction binds tighter than the shift, so this centres the button: for a 240-wide
            // screen and a 100-wide button, (240 - 100) >> 1 = 70.
            this.addPhotoButton.setPosition(ScreenManager.getInstance().getWidth() - this.addPhotoButton.getWidth() >> 1, y);
            this.backgroundScreen.getMainPanel().add(title);
            this.backgroundScreen.getMainPanel().add(this.backgroundView);
            this.backgroundScreen.getMainPanel().add(this.addPhotoButton);
            this.backgroundScreen.setListener(this);
            this.backgroundView.attachListener(this);
            return;
         }

         // On reuse the view gets the current background and the listener is attached again.
         this.backgroundView.setImage(this.getBackgroundImage());
         this.backgroundView.attachListener(this);
         return;
      case 4:
         if (this.photoSourceScreen == null) {
            this.photoSourceScreen = ScreenFactory.buildFormScreen(Assets.getString(16), Assets.getString(14));
            // The title width is three quarters of the screen: 240 gives 60 + 120 = 180.
            Store title = new Store(Assets.getString(3), (ScreenManager.getInstance().getWidth() >> 2) + (ScreenManager.getInstance().getWidth() >> 1), Assets.whiteText, 7, false);
            title.setEnabled(false);
            this.photoFileButton = ScreenFactory.createButton(Assets.getString(29));
            this.photoCameraButton = ScreenFactory.createButton(Assets.getString(30));
            this.photoSourceScreen.getMainPanel().add(title);
            this.photoSourceScreen.getMainPanel().add(this.photoFileButton);
            this.photoSourceScreen.getMainPanel().add(this.photoCameraButton);
            this.photoSourceScreen.getMainPanel().setScrollListener(this.menuLayout);
            return;
         }
         break;
      case 5:
         // The crop canvas fills the whole panel and shows previewImage, so the photo must already
         // be stored there when this runs.
         if (this.cropScreen == null) {
            this.cropScreen = ScreenFactory.buildFormScreen(Assets.getString(16), Assets.getString(17));
            this.cropCanvas = new CropCanvas(this.cropScreen.getMainPanel().getWidth(), this.cropScreen.getMainPanel().getHeight());
            this.cropCanvas.setImage(previewImage);
            this.cropCanvas.setHStep(this.cropCanvas.getWidth() >> 2);
            this.cropCanvas.setVStep(this.cropCanvas.getHeight() >> 2);
            this.cropScreen.getMainPanel().add(this.cropCanvas);
            return;
         }

         this.cropCanvas.setImage(previewImage);
         return;
      case 6:
         // The zoom view leaves one button height at the bottom, where zoom in and zoom out sit
         // side by side from the left edge. setImages needs croppedImage, which run() sets before
         // calling this case.
         if (this.mergeScreen == null) {
            this.mergeScreen = ScreenFactory.buildFormScreen(Assets.getString(16), Assets.getString(17));
            this.zoomInButton = new EmptyWidget();
            this.zoomInButton.setIconImage(Assets.getInstance().getZoomInOff());
            this.zoomInButton.setBackgroundImage(Assets.getInstance().getZoomInOn());
            this.zoomOutButton = new EmptyWidget();
            this.zoomOutButton.setIconImage(Assets.getInstance().getZoomOutOff());
            this.zoomOutButton.setBackgroundImage(Assets.getInstance().getZoomOutOn());
            this.zoomView = new ZoomImageScreen(this.mergeScreen.getMainPanel().getWidth(), this.mergeScreen.getMainPanel().getHeight() - this.zoomInButton.getHeight());
            this.zoomView.setImages(this.getBackgroundImage(), this.croppedImage);
            this.zoomView.setHStep(this.zoomView.getWidth() >> 2);
            this.zoomView.setVStep(this.zoomView.getHeight() >> 2);
            this.zoomInButton.setPosition(0, this.zoomView.getHeight());
            this.zoomOutButton.setPosition(this.zoomInButton.getWidth(), this.zoomView.getHeight());
            this.mergeScreen.getMainPanel().add(this.zoomView);
            this.mergeScreen.getMainPanel().add(this.zoomInButton);
            this.mergeScreen.getMainPanel().add(this.zoomOutButton);
            return;
         }

         this.zoomView.setImages(this.getBackgroundImage(), this.croppedImage);
         return;
      case 7:
         if (this.resultScreen == null) {
            this.resultScreen = ScreenFactory.buildFormScreen(Assets.getString(15), Assets.getString(14));
            Store title = new Store(Assets.getString(4), ScreenManager.getInstance().getWidth(), Assets.whiteText, 7, false);
            title.setEnabled(false);
            this.sendButton = ScreenFactory.createButton(Assets.getString(33));
            this.saveButton = ScreenFactory.createButton(Assets.getString(32));
            this.resultView = new ImageScroller(null, ScreenManager.getInstance().getWidth(), this.resultScreen.getMainPanel().getHeight() - 32 - title.getHeight() - this.saveButton.getHeight());
            this.resultView.setImage(this.mergedImage);
            this.resultView.setVStep(this.resultView.getHeight() >> 2);
            this.resultView.setHStep(this.resultView.getWidth() >> 2);
            title.setPosition(centerX(title), 8);
            int y = 8 + (8 + title.getHeight());
            this.resultView.setPosition(0, y);
            y += 8 + this.resultView.getHeight();
            // Centres the send and save buttons as a pair with 8 pixels between them. On a
            // 240-wide screen with two 80-wide buttons, x = (240 - 168) >> 1 = 36 and save starts
            // at 36 + 80 + 8 = 124.
            int x = ScreenManager.getInstance().getWidth() - (this.sendButton.getWidth() + this.saveButton.getWidth() + 8) >> 1;
            this.sendButton.setPosition(x, y);
            this.saveButton.setPosition(x + this.sendButton.getWidth() + 8, y);
            this.resultScreen.getMainPanel().add(title);
            this.resultScreen.getMainPanel().add(this.resultView);
            this.resultScreen.getMainPanel().add(this.sendButton);
            this.resultScreen.getMainPanel().add(this.saveButton);
            this.resultView.setBorderColor(5774849);
            return;
         }

         // On reuse only the shown image is replaced with the latest merge.
         this.resultView.setImage(this.mergedImage);
         return;
      case 8:
         if (this.saveScreen == null) {
            this.saveScreen = ScreenFactory.buildFormScreen(Assets.getString(16), Assets.getString(32));
            this.saveScreen.getMainPanel().setScrollListener(this.panelStyle);
            ScrollingTextItem folderLabel = new ScrollingTextItem(Assets.getString(34), Assets.blackText);
            folderLabel.setEnabled(false);
            folderLabel.setWidth(ScreenManager.getInstance().getWidth());
            this.fileNameEditor = new TextEditor(TextField.ANY, Assets.blackText);
            this.fileNameEditor.setBackgroundColor(16777215);
            this.fileNameEditor.setForegroundColor(16777215);
            this.fileNameEditor.setBorderColor(5774849);
            ScrollingTextItem browserLabel = new ScrollingTextItem(Assets.getString(35), Assets.blackText);
            browserLabel.setEnabled(false);
            browserLabel.setWidth(ScreenManager.getInstance().getWidth());
            // The browser gets the panel height left after both labels, the name editor and 32
            // pixels of gaps.
            this.saveBrowser = new FileBrowser(ScreenManager.getInstance().getWidth(), this.saveScreen.getMainPanel().getHeight() - 32 - folderLabel.getHeight() - this.fileNameEditor.getHeight() - browserLabel.getHeight(), Assets.blackText);
            this.saveScreen.getMainPanel().add(folderLabel);
            this.saveScreen.getMainPanel().add(this.fileNameEditor);
            this.saveScreen.getMainPanel().add(browserLabel);
            this.saveScreen.getMainPanel().add(this.saveBrowser);
            return;
         }

         // On reuse the browser goes back to its root, and the typed file name is kept.
         this.saveBrowser.goToRoot();
         return;
      case 9:
         if (this.sendScreen == null) {
            this.sendScreen = ScreenFactory.buildFormScreen(Assets.getString(16), Assets.getString(33));
            this.sendScreen.getMainPanel().setScrollListener(this.panelStyle);
            ScrollingTextItem numberLabel = new ScrollingTextItem(Assets.getString(36), Assets.blackText);
            numberLabel.setEnabled(false);
            numberLabel.setWidth(ScreenManager.getInstance().getWidth());
            this.numberEditor = new TextEditor(TextField.NUMERIC, Assets.blackText);
            this.numberEditor.setWidth(ScreenManager.getInstance().getWidth());
            this.numberEditor.setBackgroundColor(16777215);
            this.numberEditor.setForegroundColor(16777215);
            this.contactsButton = ScreenFactory.createButton(Assets.getString(37));
            ScrollingTextItem subjectLabel = new ScrollingTextItem(Assets.getString(38), Assets.blackText);
            subjectLabel.setEnabled(false);
            subjectLabel.setWidth(ScreenManager.getInstance().getWidth());
            this.subjectEditor = new TextEditor(TextField.ANY, Assets.blackText);
            this.subjectEditor.setWidth(ScreenManager.getInstance().getWidth());
            this.subjectEditor.setBackgroundColor(16777215);
            this.subjectEditor.setForegroundColor(16777215);
            ScrollingTextItem messageLabel = new ScrollingTextItem(Assets.getString(39), Assets.blackText);
            messageLabel.setEnabled(false);
            messageLabel.setWidth(ScreenManager.getInstance().getWidth());
            this.messageEditor = new TextEditor(TextField.ANY, Assets.blackText);
            this.messageEditor.setBorderColor(5774849);
            this.messageEditor.setWidth(ScreenManager.getInstance().getWidth());
            this.messageEditor.setBackgroundColor(16777215);
            this.messageEditor.setForegroundColor(16777215);
            // The preview is 20 pixels narrower than the screen and half the screen height. Its
            // scroll steps are a quarter of the screen size.
            this.sendPreview = new ImageScroller(null, ScreenManager.getInstance().getWidth() - 20, ScreenManager.getInstance().getHeight() >> 1);
            this.sendPreview.setImage(this.mergedImage);
            this.sendPreview.setBorderColor(5774849);
            this.sendPreview.setHStep(ScreenManager.getInstance().getWidth() >> 2);
            this.sendPreview.setVStep(ScreenManager.getInstance().getHeight() >> 2);
            this.sendScreen.getMainPanel().add(numberLabel);
            this.sendScreen.getMainPanel().add(this.numberEditor);
            this.sendScreen.getMainPanel().add(this.contactsButton);
            this.sendScreen.getMainPanel().add(subjectLabel);
            this.sendScreen.getMainPanel().add(this.subjectEditor);
            this.sendScreen.getMainPanel().add(messageLabel);
            this.sendScreen.getMainPanel().add(this.messageEditor);
            this.sendScreen.getMainPanel().add(this.sendPreview);
            return;
         }

         // On reuse the typed number, subject and message are kept, and only the preview image is
         // updated.
         this.sendPreview.setImage(this.mergedImage);
         break;
      case 10:
         return;
      case 11:
         // Replaces contactsScreen with an empty form and builds a separate panel that shows a
         // banner and a right label from string 14, with this controller as its listener.
         this.contactsScreen = ScreenFactory.buildFormScreen(null, Assets.getString(14));
         this.demoScreen = new PopupPanel();
         ScrollingTextItem demoLabel = new ScrollingTextItem("DEMO VERSION", Assets.bannerText);
         demoLabel.setPosition(centerX(demoLabel), 8);
         this.demoScreen.getMainPanel().add(demoLabel);
         this.demoScreen.getOverlay().addText(Graphics.RIGHT, Assets.getString(14), Assets.blackText);
         this.demoScreen.setListener(this);
         return;
      case 12:
         // Creates a new contacts screen with a plain white panel and fills it through
         // loadContacts. onEvent calls this only while contactsScreen is null.
         this.contactsScreen = ScreenFactory.buildFormScreen(Assets.getString(16), Assets.getString(20));
         this.contactsScreen.getMainPanel().setBackgroundImage(null);
         this.contactsScreen.getMainPanel().setBackgroundColor(16777215);
         this.contactsScreen.getMainPanel().setForegroundColor(16777215);
         this.contactsScreen.getMainPanel().setForegroundColor(16777215);
         this.contactsScreen.getMainPanel().setBorderColor(16777215);
         this.loadContacts();
         return;
      case 13:
         if (this.sourceScreen == null) {
            this.sourceScreen = ScreenFactory.buildFormScreen(Assets.getString(15), null);
            this.sourceScreen.getMainPanel().setScrollListener(this.menuLayout);
            Store title = new Store(Assets.getString(27), ScreenManager.getInstance().getWidth(), Assets.whiteText, 7, false);
            this.framesButton = ScreenFactory.createButton(Assets.getString(28));
            this.backgroundFileButton = ScreenFactory.createButton(Assets.getString(29));
            this.backgroundCameraButton = ScreenFactory.createButton(Assets.getString(30));
            title.setEnabled(false);
            this.sourceScreen.getMainPanel().add(title);
            this.sourceScreen.getMainPanel().add(this.framesButton);
            this.sourceScreen.getMainPanel().add(this.backgroundFileButton);
            this.sourceScreen.getMainPanel().add(this.backgroundCameraButton);
            ScreenManager.getInstance().refresh();
            return;
         }
         break;
      case 14:
         // Background file picker, built like the photo file picker. On reuse the browser returns
         // to its root.
         if (this.backgroundFileScreen == null) {
            this.backgroundFileScreen = ScreenFactory.buildFormScreen(Assets.getString(16), Assets.getString(14));
            Store title = new Store(Assets.getString(26), ScreenManager.getInstance().getWidth(), Assets.whiteText, 1, false);
            title.setPosition(0, 8);
            title.setEnabled(false);
            this.backgroundBrowser = new FileBrowser(this.backgroundFileScreen.getMainPanel().getWidth(), this.backgroundFileScreen.getMainPanel().getHeight() - title.getHeight() - 16, Assets.blackText);
            this.backgroundBrowser.setPosition(0, title.getHeight() + 16);
            this.backgroundFileScreen.getMainPanel().add(title);
            this.backgroundFileScreen.getMainPanel().add(this.backgroundBrowser);
            return;
         }

         this.backgroundBrowser.goToRoot();
         return;
      case 17:
         // The initial strings are loaded from "initlangfile" before the buttons read strings 0
         // and 1 as the two language names. The "Exit" right label matches the literal test in
         // onEvent, so Exit on this screen ends the app.
         Assets.getInstance().loadStrings("initlangfile", 0);
         this.languageScreen = ScreenFactory.buildFormScreen(null, "Exit");
         this.languageScreen.getMainPanel().setScrollListener(this.menuLayout);
         Store languageTitle = new Store("Select your language:", ScreenManager.getInstance().getWidth(), Assets.whiteText, 7, false);
         languageTitle.setEnabled(false);
         this.firstLanguageButton = ScreenFactory.createButton(Assets.getString(0));
         StringBuffer buffer = new StringBuffer(Assets.getString(1));
         // When TextDirection reports reversed text, the second language name is reversed before
         // display: "abc" becomes "cba".
         if (TextDirection.isReversed()) {
            buffer.reverse();
         }

         this.secondLanguageButton = ScreenFactory.createButton(buffer.toString());
         ScreenManager.getInstance().refresh();
         return;
      default:
         break;
      }
   }

   /**
    * Changes screens in a fixed order: first it releases what belonged to the screen being left,
    * then it runs gc, then it clears images tied to the target, shows the target and shows any
    * hint. The release has to happen before show() changes the current screen that it inspects.
    */
   private void switchScreen(PopupPanel screen) {
      ScreenBase current = ScreenManager.getInstance().getCurrentScreen();
      // Leaving the frame list drops the frame images and both references, so buildScreen(1)
      // rebuilds them on the next visit.
      if (current.equals(this.frameScreen)) {
         Assets.releaseImages();
         this.frameList = null;
         this.frameScreen = null;
      }

      if (current.equals(this.selectScreen)) {
         Assets.getInstance().clearIndexImages();
         this.bannerImage.clearImage(null);
         this.selectScreen.getMainPanel().clearItems();
         this.selectScreen = null;
      }

      // Dropping backgroundImage on leaving makes the next getBackgroundImage reload the frame
      // (source 1) or copy mainImage again (sources 2 and 3).
      if (current.equals(this.backgroundScreen)) {
         this.backgroundImage = null;
         this.backgroundView.setImage(null);
      }

      System.gc();
      // Returning to the select screen starts over, so every image of the previous composition is
      // released.
      if (screen.equals(this.selectScreen)) {
         this.mergedImage = null;
         this.croppedImage = null;
         previewImage = null;
         this.backgroundImage = null;
         this.mainImage = null;
      }

      // Picking a new photo file drops the previous photo, crop and merge, together with the
      // widgets' references to them, so they can be collected before the new file is read.
      if (screen.equals(this.photoFileScreen)) {
         this.mergedImage = null;
         this.croppedImage = null;
         previewImage = null;
         if (this.photoBrowser != null) {
            this.photoBrowser.setPreview(null);
         }

         if (this.cropCanvas != null) {
            this.cropCanvas.setImage(null);
         }

         if (this.zoomView != null) {
            this.zoomView.setImages(null, null);
         }

         if (this.resultView != null) {
            this.resultView.setImage(null);
         }
      }

      ScreenManager.getInstance().show(screen);
      if (screen.equals(this.cropScreen)) {
         SynotoMidlet.showHelp(Assets.getString(5));
      }

      // mainImage is released once merging starts, unless the background is a file (2) or camera
      // (3) image, which getBackgroundImage() reads from it again for every merge.
      if (screen.equals(this.mergeScreen)) {
         this.showHint = true;
         if (backgroundSource == 1) {
            this.mainImage = null;
         }
         SynotoMidlet.showHelp(Assets.getString(6) + " Press 5 alternatively to change mode from Merge mode to scroll mode, in scroll mode scroll down to select zoom in zoom out buttons.");
      }

      // The result hint appears only on the first visit after a merge, because showHint is set
      // again only on entering the merge screen.
      if (screen.equals(this.resultScreen) && this.showHint) {
         this.showHint = false;
         SynotoMidlet.showHelp("Image is ready now. Scroll down the image to select save or send option.");
      }

   }

   /**
    * Left x that centres a widget on the screen. Subtraction binds before the shift, so 240 wide
    * and a 100-wide widget gives 70.
    */
   private static int centerX(Widget widget) {
      return ScreenManager.getInstance().getWidth() - widget.getWidth() >> 1;
   }

   /**
    * For sources 2 and 3 it returns mainImage. For source 1 it loads the frame only when nothing
    * is cached. For any other value the current cache is returned, which may be null.
    */
   private Image getBackgroundImage() {
      if (backgroundSource == 2) {
         this.backgroundImage = this.mainImage;
      } else if (backgroundSource == 1) {
         if (this.backgroundImage == null) {
            this.backgroundImage = loadBackground();
         }
      } else if (backgroundSource == 3) {
         this.backgroundImage = this.mainImage;
      }

      return this.backgroundImage;
   }

   /**
    * Loads the bundled frame image named from frameNumber: 3 gives "/BG-3.png". Any failure, such
    * as a missing resource, yields null.
    */
   private static Image loadBackground() {
      try {
         return Image.createImage("/BG-" + frameNumber + ".png");
      } catch (Exception e) {
         return null;
      }
   }

   private void sendMms(String number, String subject, String text, Image image) {
      ScreenManager.getInstance().showBusy();
      this.messageParts.removeAllElements();
      String address = "mms://" + number;
      MessageConnection connection = null;

      try {
         connection = (MessageConnection)Connector.open(address);
         MultipartMessage message = (MultipartMessage)connection.newMessage("multipart");
         message.setAddress(address);
         String encoding = "UTF-8";
         byte[] textBytes = text.getBytes(encoding);
         // The text part is encoded as UTF-8 and labelled id0. A message of "" gives a zero-length
         // part.
         MessagePart textPart = new MessagePart(textBytes, 0, textBytes.length, "text/plain", "id0", "contentLocation", encoding);
         this.messageParts.addElement(textPart);
         // The image is halved in each dimension before BMP encoding to keep the message smaller:
         // 240x320 is sent as 120x160.
         byte[] imageBytes = BmpEncoder.encodeBmp(ImageScaler.scale(image, image.getWidth() >> 1, image.getHeight() >> 1));
         MessagePart imagePart = new MessagePart(imageBytes, 0, imageBytes.length, "image/bmp", "id1", "contentLocation", null);
         this.messageParts.addElement(imagePart);
         // The parts go through the reused Vector into an array and are then added to the message
         // one by one, text first and image second.
         MessagePart[] parts = new MessagePart[this.messageParts.size()];
         this.messageParts.copyInto(parts);

         for(int i = 0; i < parts.length; ++i) {
            message.addMessagePart(parts[i]);
         }

         message.setSubject(subject);
         connection.send(message);
         SynotoMidlet.showInfo(Assets.getString(43));
      } catch (Exception e) {
         // On failure, string 44 is shown with the exception message. The busy indicator is hidden
         // here and again in finally.
         ScreenManager.getInstance().hideBusy();
         SynotoMidlet.showWarning(Assets.getString(44) + " " + e.getMessage());
      } finally {
         ScreenManager.getInstance().hideBusy();
      }

      // The connection is closed after the try, whether or not sending succeeded. Only a close
      // failure is printed.
      if (connection != null) {
         try {
            connection.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Runs on a thread started after the crop is confirmed, so the crop result and the merge screen
    * are built off the event thread. takeResult() must come before buildScreen(6), which hands
    * croppedImage to the zoom view. Error is caught as well as Exception, so a failed
    * allocation is reported, and the busy indicator is always hidden.
    */
   public final void run() {
      try {
         ScreenManager.getInstance().showBusy();
         // When crop() returns false, nothing changes: the crop screen stays and finally hides the
         // busy indicator.
         if (this.cropCanvas.crop()) {
            this.croppedImage = CropCanvas.takeResult();
            this.buildScreen(6);
            this.switchScreen(this.mergeScreen);
            // The canvas is released only after the merge screen has been built from croppedImage.
            this.cropCanvas.release();
         }
      } catch (Exception e) {
         SynotoMidlet.showWarning("Exception:" + e.toString());
      } catch (Error e) {
         SynotoMidlet.showWarning("Error:" + e.toString());
      } finally {
         ScreenManager.getInstance().hideBusy();
      }

   }

   /**
    * Adds one entry per contact that has both a name and a number, and appends each number to
    * contactNumbers in the same order. A failed field read leaves that field empty, so the contact
    * is skipped without stopping the loop. The outer catch keeps whatever was added before a
    * failure, and the list is closed either way.
    */
   private void loadContacts() {
      int count = 0;
      PIMList list = null;
      try {
         // The list style is set before reading, so it is in place even when the contact list
         // cannot be opened.
         this.contactsScreen.getMainPanel().setScrollListener(this.listStyle);
         PIM pim = PIM.getInstance();
         // The contact list is opened read-only because it is only read for names and numbers.
         list = pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
         Enumeration items = list.items();

         while(items.hasMoreElements()) {
            PIMItem item = (Contact)items.nextElement();
            String name = "";

            try {
               // prefer the formatted name, otherwise join the name parts
               if (list.isSupportedField(Contact.FORMATTED_NAME) && item.countValues(Contact.FORMATTED_NAME) > 0) {
                  name = item.getString(Contact.FORMATTED_NAME, 0);
               } else {
                  // Each name part is followed by a space: {"A", "B"} gives "A B ". An unset part
                  // (null) is left out.
                  String[] nameParts = item.getStringArray(Contact.NAME, 0);

                  for(int i = 0; i < nameParts.length; ++i) {
                     if (nameParts[i] != null) {
                        name = name + nameParts[i] + " ";
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            String number = "";
            String fallbackNumber = "";

            try {
               // prefer a number marked as mobile, otherwise take the last one seen
               if (list.isSupportedField(Contact.TEL) && item.countValues(Contact.TEL) > 0) {
                  int numberCount = item.countValues(Contact.TEL);

                  for(int i = 0; i < numberCount; ++i) {
                     int attributes = item.getAttributes(Contact.TEL, i);
                     String value = item.getString(Contact.TEL, i);
                     // When the list cannot mark numbers as mobile, the first number is taken at
                     // once. Otherwise a mobile number wins, and without one the last number seen
                     // is used: for [home, work] with neither marked, work is used.
                     if (!list.isSupportedAttribute(Contact.TEL, Contact.ATTR_MOBILE)) {
                        fallbackNumber = value;
                        break;
                     }

                     if ((attributes & Contact.ATTR_MOBILE) != 0) {
                        number = value;
                        break;
                     }

                     fallbackNumber = value;
                  }
               }

               if (number.length() == 0) {
                  number = fallbackNumber;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // A contact that lacks a name or a number, including one whose field read failed, gets
            // no entry and no number, which keeps both lists aligned.
            if (number.length() != 0 && name.length() != 0) {
               ScrollingTextItem entry = new ScrollingTextItem(name, Assets.blackText);
               entry.setWidth(ScreenManager.getInstance().getWidth());
               entry.setBackgroundColor(16777215);
               entry.setForegroundColor(16776960);
               // Each entry is made 5 pixels taller than its text needs.
               entry.setHeight(entry.getHeight() + 5);
               this.contactsScreen.getMainPanel().add(entry);
               this.contactNumbers.addElement(number);
               ++count;
            }
         }
      } catch (Exception e) {
      } finally {
         try {
            if (list != null) {
               list.close();
            }
         } catch (Exception e) {
         }
      }

      // With no usable contacts, or none that could be read, a disabled placeholder is added and
      // contactNumbers stays empty, which useSelectedContact checks.
      if (count == 0) {
         ScrollingTextItem emptyLabel = new ScrollingTextItem(Assets.getString(45), Assets.blackText);
         emptyLabel.setEnabled(false);
         this.contactsScreen.getMainPanel().add(emptyLabel);
      }
   }
}
