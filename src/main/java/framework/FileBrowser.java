/*
 * Lists file-system roots, or the contents of one directory, as ScrollingTextItems in a
 * ScrollableList, reading through FileConnection at rootUrl plus the current path. An empty path
 * means the roots view; any other path gets a listing that starts with a Back entry. FIRE, or any
 * event from an item, opens a folder, climbs to the parent through Back, or sends event 0 to this
 * widget's listener for a file, after which loadPreview can read the focused file as an image. The
 * icons and the image-extension list are static and are filled by the first instance.
 */
package framework;

import synoto.SynotoMidlet;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public final class FileBrowser extends Widget implements EventSink {
	private ScrollableList list;
	private String path;
	public static String rootUrl = "file:///";
	private static Image folderIcon;
	private static Image driveIcon;
	private static Image imageIcon;
	private static Image unknownIcon;
	private static Image backIcon;
	/**
	 * Holds extensions without the dot, such as "png". The list is shared by all instances and
	 * built once, and the three fixed entries can duplicate ones already found.
	 */
	private static Vector imageExtensions = new Vector();
	private Image preview;
	private TextRenderer font;
	/**
	 * Lets the constructor's first load skip clearing and restarting the list.
	 */
	private boolean firstLoad = true;

	public FileBrowser (int width, int height, TextRenderer font) {
		list = new ScrollableList();
		list.setFocusOffset(0, 0);
		list.setBackgroundColor(0xffffff);
		list.setForegroundColor(0xffffff);
		setWidth(width);
		setHeight(height);
		if(imageExtensions.size() == 0) {
			String[] arr = Manager.getSupportedContentTypes(null);
			for(int i = 0; i < arr.length; i++) {
				if(arr[i].toLowerCase().indexOf("image/") != -1) {
					// Keeps the text after the first six characters, so "image/png" gives "png".
					String ext = arr[i].toLowerCase().substring((
						("image/").length()), arr[i].length());
					imageExtensions.addElement(ext);
				}
			}
			imageExtensions.addElement("png");
			imageExtensions.addElement("jpg");
			imageExtensions.addElement("bmp");
		}
		if(folderIcon == null) {
			// These load only once, keyed on folderIcon; a failure partway leaves the later icons
			// null.
			try {
				folderIcon = Image.createImage("/folders.png");
				driveIcon = Image.createImage("/harddrives.png");
				imageIcon = Image.createImage("/images.png");
				unknownIcon = Image.createImage("/unknown.png");
				backIcon = Image.createImage("/backarrow.png");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		this.font = font;
		loadDirectory("");
		list.attachListener(this);
	}

	public final void setWidth(int width) {
		super.setWidth(width);
		list.setWidth(width);
	}

	public final void setHeight(int height) {
		super.setHeight(height);
		list.setHeight(height);
	}

	protected final boolean handlePress(int x, int y) {
		// The y coordinate is shifted by this widget's top offset into the list's own space.
		return list.handlePress(x, y - getTopOffset());
	}

	protected final boolean handleClick(int x, int y) {
		return list.handleClick(x, y - getTopOffset());
	}

	public final void goToRoot() {
		path = "";
		loadDirectory("");
	}

	/**
	 * The method is synchronized and bracketed by showBusy and hideBusy. The path is stored before
	 * listing, so a failed open still leaves the new path current. Listing errors are swallowed,
	 * which leaves whatever items were already added.
	 */
	private synchronized void loadDirectory(String path) {
		DisplayHolder.getInstance().showBusy();
		this.path = path;
		if(!firstLoad)
			list.clearItems();
		try {
			if(path.length() == 0) {
				Enumeration e = FileSystemRegistry.listRoots();
				int yPos = 0;
				while(e.hasMoreElements()) {
					String str = e.nextElement().toString();
					ScrollingTextItem sti = new ScrollingTextItem(str, font);
					sti.setImage(driveIcon, Graphics.LEFT);
					sti.setWidth(width);
					sti.setBackgroundColor(0x583801);
					sti.setPosition(0, yPos);
					list.add(sti);
					yPos += sti.getHeight();
				}
			} else {
				FileConnection fc = null;
				try {
					int count = 0;
					// Back sits at the top, and the entries stack below it starting from its
					// height.
					ScrollingTextItem sti = new ScrollingTextItem("Back", font);
					sti.setImage(backIcon, Graphics.LEFT);
					sti.setWidth(width);
					sti.setBackgroundColor(0x583801);
					list.add(sti);
					int yPos = sti.getHeight();
					fc = (FileConnection)Connector.open(rootUrl + this.path,
						Connector.READ);
					Enumeration e = fc.list();
					while(e.hasMoreElements()) {
						count++;
						String str = e.nextElement().toString();
						sti = new ScrollingTextItem(str, font);
						if(str.charAt(str.length() - 1) == '/') {
							sti.setImage(folderIcon, Graphics.LEFT);
						} else if(isImageFile(str)) {
							sti.setImage(imageIcon, Graphics.LEFT);
						} else {
							sti.setImage(unknownIcon, Graphics.LEFT);
						}
						sti.setWidth(width);
						sti.setBackgroundColor(0x583801);
						sti.setPosition(0, yPos);
						list.add(sti);
						yPos += sti.getHeight();
					}
					// An empty directory gets a hidden "No Items." placeholder.
					if(count == 0) {
						sti = new ScrollingTextItem("No Items.", font);
						sti.setWidth(width);
						sti.setPosition(0, yPos);
						sti.visible = false;
						list.add(sti);
					}
				} catch(Exception ex) {
				} finally {
					try {
						if(fc != null)
							fc.close();
					} catch(Exception ex) {
					}
				}
			}
		} catch(Exception e) {
		}
		if(!firstLoad) {
			list.stop();
			list.start();
		}
		firstLoad = false;
		Thread.yield(); Thread.yield();
		DisplayHolder.getInstance().refresh();
		DisplayHolder.getInstance().hideBusy();
	}

	/**
	 * Collects the characters after the last '.' by walking back from the end (index 0 is never
	 * read) and then reverses them, so "photo.png" gives "png" and a name with no '.' gives an
	 * empty string. It returns true at the first extension for which ImageScaler.contains accepts
	 * the pair.
	 */
	private static boolean isImageFile(String i) {
		StringBuffer sb = new StringBuffer();
		if(i.indexOf('.') != -1) {
			for(int loop = i.length() - 1; loop > 0; loop--) {
				char c = i.charAt(loop);
				if(c == '.')
					break;
				sb.append(c);
			}
		}
		sb.reverse();
		for(int loop = 0; loop < imageExtensions.size(); loop++) {
			if((ImageScaler.contains(sb.toString(),
				(imageExtensions.elementAt(loop)).toString())))
				return true;
		}
		return false;
	}

	public final boolean handleKey(int key, int keyButton) {
		boolean ret = false;
		switch(keyButton) {
		case Canvas.FIRE:
			if(list.getItemCount() > 0) {
				Widget w = list.getFocusedItem();
				if(w == null)
					return true;
				ScrollingTextItem sti = (ScrollingTextItem)w;
				String str = sti.lines[0];
				// Back is recognised by both its text and the back icon, so a file named "Back",
				// which carries another icon, still opens as a file.
				if(str.equals("Back") && sti.getImage().equals(backIcon)) {
					boolean first = false;
					String newPath = "";
					// Skips the trailing '/' and cuts just after the previous one.
					// "E:/Images/2020/" becomes "E:/Images/", while "E:/" has no earlier '/' past
					// index 0 and becomes "", which is the roots view.
					for(int loop = path.length() - 1; loop > 0; loop--) {
						char c = path.charAt(loop);
						if(c == '/' && !first) {
							first = true;
						} else if(c == '/') {
							newPath = path.substring(0, loop + 1);
							break;
						}
					}
					path = newPath;
					loadDirectory(path);
					return ret;
				} else {
					if(str.endsWith("/")) {
						// Folder names end in '/', so appending them keeps the path ending in '/';
						// at the roots this opens a drive such as "E:/".
						loadDirectory(path + str);
					} else {
						getListener().onEvent(0, this, null);
					}
				}
			}
			break;

		default:
			ret = list.handleKey(key, keyButton);
			// If the list does not consume UP, focus wraps to the last entry; DOWN wraps to the
			// first.
			if(!ret) {
				if(list.getItemCount() > 0 &&
					(keyButton == Canvas.UP || keyButton == Canvas.DOWN)) {
					if(keyButton == Canvas.UP) {
						list.setFocusIndex(list.getItemCount() - 1);
					} else {
						list.setFocusIndex(0);
					}
				} else {
					return super.handleKey(key, keyButton);
				}
			}
			break;
		}
		return ret;
	}

	public final String getPath() {
		return path;
	}

	/**
	 * Returns true when nothing is focused or the image loaded, and false for Back, folders and
	 * any failure. A name without an image extension is thrown into the same catch, so it also
	 * shows the warning.
	 */
	public final boolean loadPreview() {
		Widget w = list.getFocusedItem();
		if(w == null)
			return true;
		ScrollingTextItem sti = (ScrollingTextItem)w;
		String str = sti.lines[0];
		if(str.equals("Back") && sti.getImage().equals(backIcon))
			return false;
		if(str.endsWith("/"))
			return false;
		FileConnection fc = null;
		InputStream is = null;
		try {
			if(!isImageFile(str))
				throw new Exception();
			fc = (FileConnection)Connector.open(rootUrl +
				path + str, Connector.READ);
			is = fc.openInputStream();
			preview = Image.createImage(is);
			// The image is halved only when both sides exceed twice the display size: on a 240x320
			// display, a 1600x1200 image is larger than 480x640 and becomes 800x600.
			if(preview.getWidth() > (DisplayHolder.getInstance().getWidth() << 1) &&
				preview.getHeight() > (DisplayHolder.getInstance().getHeight() << 1)) {
				preview = ImageScaler.scale(preview, preview.getWidth() >> 1,
					preview.getHeight() >> 1);
			}
			return true;
		} catch(Exception e) {
			SynotoMidlet.showWarning("Unsupported image format.");
		} finally {
			try {
				if(is != null)
					is.close();
				if(fc != null)
					fc.close();
			} catch(Exception ex) {
			}
		}
		return false;
	}

	public final Image getPreview() {
		return preview;
	}

	public final void setPreview(Image img) {
		preview = img;
	}

	public final void setActive(boolean flag) {
		list.setEnabled(flag);
		setEnabled(flag);
	}

	public final void paint(Graphics g) {
		list.paint(g);
	}

	public final void start() {
		list.start();
		super.start();
	}

	public final void stop() {
		list.stop();
		super.stop();
	}

	/**
	 * Any event from a list item is handled as FIRE on the focused entry.
	 */
	public final void onEvent(int type, Object from, Object obj) {
		if(from instanceof ScrollingTextItem) {
			handleKey(Canvas.FIRE, Canvas.FIRE);
		}
	}
}
