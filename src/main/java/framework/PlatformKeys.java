/*
 * Picks the key codes the UI reacts to for the left and right soft keys, an alternate soft key and
 * clear, and stores them in public statics such as the ones CommandBar.handleKey compares against.
 * init must run once with a Canvas before these are read. It sets legacyPlatform from the
 * microedition.platform property and then tags the platform. Each detect method branches on that
 * tag and tests candidate codes with Canvas.getKeyName, falling back to a fixed default when a
 * name does not match or a call throws. It also reads the KeyPad-Type application property for
 * QWERTY.
 */
package framework;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class PlatformKeys {
	public static int leftSoftKey;
	public static int clearKey;
	public static int altSoftKey;
	public static int rightSoftKey;

	/**
	 * Holds the tag set by detectPlatform, which is "NA" when no probe matched. The detect methods
	 * need it set first; while it is null, their equals calls throw inside the try and yield the
	 * default.
	 */
	private static String  platform;
	/**
	 * Set by a case-insensitive substring test on microedition.platform, independently of the tag.
	 */
	private static boolean legacyPlatform = false;

	static {
		String[] models = new String[] {"SonyEricssonP1i"};
	}

	public static boolean isLegacyPlatform() {
		return legacyPlatform;
	}

	public static void init(Canvas source) {
		String s = System.getProperty("microedition.platform");
		if(s != null) {
			if(s.toLowerCase().indexOf("sony") != -1) {
				legacyPlatform = true;
			} else if(s.toLowerCase().indexOf("motorola") != -1) {
				legacyPlatform = true;
			}
		}

		// detectPlatform must run first because the four detect calls that follow branch on
		// platform.
		platform = detectPlatform(source);
		leftSoftKey = detectLeftSoftKey(source);
		rightSoftKey = detectRightSoftKey(source);
		altSoftKey = detectAltSoftKey(source);
		clearKey = detectClearKey(source);

		// Any exception here is ignored; the keypad is marked QWERTY only when the property
		// contains that word.
		try {
			MIDlet midlet = FrameWorkMidlet.getInstance();
			String s2 = midlet.getAppProperty("KeyPad-Type");
			if ((s2 != null) && (s2.length() > 0)) {
				if ((ImageScaler.contains(s2, "QWERTY"))) {
					 TextInput.markQwertyKeypad(1);
				}
			}
		} catch (Exception ex) {}
	}

	/**
	 * Every branch, including the catch, leaves -8, so the result does not vary by device; only
	 * the tag checks and name lookups run.
	 */
	private static int detectClearKey(Canvas source) {
		int key = -8;
		try {
			if(platform.equals("motorola")) {
				key = -8;
			} else if(platform.equals("nokia")) {
				if(source.getKeyName(-8).toUpperCase().indexOf("CLEAR") < 0) {
					key = -8;
				} else {
					key = -8;
				}
			} else if(platform.equals("samsung")) {
				if(source.getKeyName(-8).toUpperCase().indexOf("CLEAR") < 0) {
					key = -8;
				} else {
					key = -8;
				}
			} else if(platform.equals("siemens")) {
				key = -8;
			} else if(platform.equals("SE")) {
				if(source.getKeyName(-8).toUpperCase().indexOf("CLEAR") < 0) {
					if(source.getKeyName(-8).toUpperCase().indexOf("C") < 0)
						key = -8;
				} else {
					key = -8;
				}
			}

		} catch(Throwable t) { key = -8; }
		return key;
	}

	/**
	 * The default is 8. One tag takes -23 and another takes -5, each only when that code's name
	 * contains SOFT, and "SE" takes -5 outright; a throwing lookup falls back to 8.
	 */
	private static int detectAltSoftKey(Canvas source) {
		int key = 8;
		try {
			if(platform.equals("motorola")) {
				if(source.getKeyName(-23).toUpperCase().indexOf("SOFT") < 0) {
					key = 8;
				} else {
					key = -23;
				}
			} else if(platform.equals("nokia")) {
				if(source.getKeyName(-5).toUpperCase().indexOf("SOFT") < 0) {
					key = 8;
				} else {
					key = -5;
				}
			} else if(platform.equals("samsung")) {
				key = 8;
			} else if(platform.equals("siemens")) {
				key = 8;
			} else if(platform.equals("SE")) {
				key = -5;
			}

		} catch(Throwable t) { key = 8; }
		return key;
	}

	private static int detectRightSoftKey(Canvas source) {
		// The default is -7, and tags without a branch below keep it.
		int key = -7;
        try
        {
            if (platform.equals("motorola"))
            {
            	// Each candidate name stays empty when getKeyName rejects the code, so an
            	// unsupported code fails every test below.
            	String rightkeyname = "";
                try
                {
                	rightkeyname = source.getKeyName(-22).toUpperCase();
                }
                catch(IllegalArgumentException ex)
                {}
                String rightkeyname1 = "";
                try
                {
                	rightkeyname1 = source.getKeyName(21).toUpperCase();
                }
                catch(IllegalArgumentException ex)
                {}
                String rightkeyname2 = "";
                try
                {
                	rightkeyname2 = source.getKeyName(22).toUpperCase();
                }
                catch(IllegalArgumentException ex)
                {}
                // Names with SOFT and "2" win first, in the order -22, 21, 22; only after that are
                // SOFT and RIGHT tried in the same order. If -22 is named "SOFT RIGHT" and 21 is
                // named "SOFT2", 21 wins.
                if (rightkeyname.indexOf("SOFT") >= 0 && rightkeyname.indexOf("2") >= 0)
                    key = -22;
                else
                if (rightkeyname1.indexOf("SOFT") >= 0 && rightkeyname1.indexOf("2") >= 0)
                    key = 21;
                else
                if (rightkeyname2.indexOf("SOFT") >= 0 && rightkeyname2.indexOf("2") >= 0)
                    key = 22;
                else
                if (rightkeyname.indexOf("SOFT") >= 0 && rightkeyname.indexOf("RIGHT") >= 0)
                    key = -22;
                else
                if (rightkeyname1.indexOf("SOFT") >= 0 && rightkeyname1.indexOf("RIGHT") >= 0)
                    key = 21;
                else
                if (rightkeyname2.indexOf("SOFT") >= 0 && rightkeyname2.indexOf("RIGHT") >= 0)
                    key = 22;
                else
                    key = -7;
            }
            else
            if (platform.equals("nokia"))
                key = -7;
            else
            if (platform.equals("samsung"))
                key = -7;
            else
            if (platform.equals("siemens"))
            {
                // This lookup has no try of its own, so a rejected code reaches the outer catch
                // and gives -7.
                String rightkeyname3 = "";
                rightkeyname3 = source.getKeyName(-4).toUpperCase();
                if (rightkeyname3.indexOf("SOFT") >= 0)
                {
                    if (rightkeyname3.indexOf("4") >= 0)
                        key = -4;
                    else
                    if (rightkeyname3.indexOf("RIGHT") >= 0)
                        key = -4;
                    else
                        key = -7;
                }
                else
                    key = -7;
            }
            else
            if (platform.equals("SE"))
                key = -7;
            else
            if (platform.equals("NA"))
                for (int loop = -125; loop <= 125; loop++)
                {
                	// Code 0 is skipped, so the scan goes from -1 straight to 1. A code the device
                	// does not support leaves an empty name, and the scan goes on.
                	if(loop == 0) loop++;
                    String rightkeyname5 = "";
                    try
                    {
                    	rightkeyname5 = source.getKeyName(loop).toUpperCase();
                    }
                    catch(IllegalArgumentException ex)
                    {}
                    // Codes are tried from -125 upward, and the first one whose name holds SOFT
                    // together with "2", "4" or RIGHT is kept; if none matches, -7 stays.
                    if (rightkeyname5.indexOf("SOFT") >= 0)
                    {
                        if (rightkeyname5.indexOf("2") >= 0)
                        {
                            key = loop;
                            break;
                        }
                        if (rightkeyname5.indexOf("4") >= 0)
                        {
                            key = loop;
                            break;
                        }
                        if (rightkeyname5.indexOf("RIGHT") >= 0)
                        {
                            key = loop;
                            break;
                        }
                    }
                }

        }
        catch(Throwable t)
        {
            key = -7;
        }
        return key;
	}

    private static int detectLeftSoftKey(Canvas source)
    {
        // Uses the same scheme as detectRightSoftKey, with default -6, candidates -21, 21 and -20,
        // and "1" or LEFT in place of "2" or RIGHT. Code 21 is probed by both methods, and the
        // digit in its name decides which side it becomes.
        int key = -6;
        try
        {
            if (platform.equals("motorola"))
            {
            	String leftkeyname = "";
                try
                {
                	leftkeyname = source.getKeyName(-21).toUpperCase();
                }
                catch(IllegalArgumentException ex)
                {}
                String leftkeyname1 = "";
                try
                {
                	leftkeyname1 = source.getKeyName(21).toUpperCase();
                }
                catch(IllegalArgumentException ex)
                {}
                String leftkeyname2 = "";
                try
                {
                	leftkeyname2 = source.getKeyName(-20).toUpperCase();
                }
                catch(IllegalArgumentException ex)
                {}
                // Example: with -21 rejected and 21 named "SOFT 1", the first test fails on the
                // empty name and 21 is chosen.
                if (leftkeyname.indexOf("SOFT") >= 0 && leftkeyname.indexOf("1") >= 0)
                    key = -21;
                else
                if (leftkeyname1.indexOf("SOFT") >= 0 && leftkeyname1.indexOf("1") >= 0)
                    key = 21;
                else
                if (leftkeyname2.indexOf("SOFT") >= 0 && leftkeyname2.indexOf("1") >= 0)
                    key = -20;
                else
                if (leftkeyname.indexOf("SOFT") >= 0 && leftkeyname.indexOf("LEFT") >= 0)
                    key = -21;
                else
                if (leftkeyname1.indexOf("SOFT") >= 0 && leftkeyname1.indexOf("LEFT") >= 0)
                    key = 21;
                else
                if (leftkeyname2.indexOf("SOFT") >= 0 && leftkeyname2.indexOf("LEFT") >= 0)
                    key = -20;
                else
                    key = -6;
            }
            else
            if (platform.equals("nokia"))
                key = -6;
            else
            if (platform.equals("samsung"))
                key = -6;
            else
            if (platform.equals("siemens"))
            {
                String leftkeyname3 = "";
                    // This lookup has no try of its own, so a rejected code sends control to the
                    // outer catch and gives -6.
                    leftkeyname3 = source.getKeyName(-1).toUpperCase();
                if (leftkeyname3.indexOf("SOFT") >= 0)
                {
                    if (leftkeyname3.indexOf("1") >= 0)
                        key = -1;
                    else
                    if (leftkeyname3.indexOf("LEFT") >= 0)
                        key = -1;
                    else
                        key = -6;
                }
                else
                    key = -6;
            }
            else
            if (platform.equals("SE"))
                key = -6;
            else
            if (platform.equals("NA"))
                for (int loop = -125; loop <= 125; loop++)
                {
                	if(loop == 0) loop++;
                    String leftkeyname4 = "";
                    try
                    {
                    	leftkeyname4 = source.getKeyName(loop).toUpperCase();
                    }
                    catch(IllegalArgumentException ex)
                    {}
                    // Within one code, "1" and LEFT both accept it, but because codes run upward
                    // from -125, the lowest matching code wins whichever word matched.
                    if (leftkeyname4.indexOf("SOFT") >= 0)
                    {
                        if (leftkeyname4.indexOf("1") >= 0)
                        {
                            key = loop;
                            break;
                        }
                        if (leftkeyname4.indexOf("LEFT") >= 0)
                        {
                            key = loop;
                            break;
                        }
                    }
                }

        }
        catch(Throwable t)
        {
            key = -6;
        }
        // A zero code is never returned; it is mapped back to -6.
        if (key == 0)
            key = -6;
        return key;
    }
	/**
	 * Returns the tag from the first probe that matches. It checks for a vendor substring in
	 * microedition.platform (case-sensitive here, unlike init), then vendor-specific classes
	 * through Class.forName, then soft-key names, and returns "NA" when nothing matches. The order
	 * decides the tag on a device where several probes would succeed. A null property throws into
	 * the first catch, and the later probes still run.
	 */
	private static String detectPlatform(Canvas source) {
		try {
			String s = System.getProperty("microedition.platform");
			if(s.indexOf("Nokia") != -1) {
				return "nokia";
			} else if(s.indexOf("SonyEricsson") != -1) {
				return "SE";
			}
		} catch(Throwable t){
		}

		// A class that loads means the vendor library is present; any Throwable, including
		// ClassNotFoundException or NoClassDefFoundError, just moves on to the next probe.
		try {
			Class.forName("com.samsung.util.Vibration");
			return "samsung";
		} catch(Throwable t) {
		}

		try {
			Class.forName("com.motorola.multimedia.Vibrator");
			return "motorola";
		} catch(Throwable t) {
		}

		try {
			Class.forName("com.motorola.graphics.j3d.Effect3D");
			return "motorola";
		} catch(Throwable t) {
		}

		try {
			Class.forName("com.motorola.multimedia.Lighting");
			return "motorola";
		} catch(Throwable t) {
		}

		try {
			Class.forName("com.motorola.multimedia.FunLight");
			return "motorola";
		} catch(Throwable t) {
		}

		// the next key code is only tried when the previous one is not supported
		try {
			// A supported code whose name lacks SOFT returns false without throwing, so the nested
			// codes are not tried.
			if(source.getKeyName(-21).toUpperCase().indexOf("SOFT") > -1)
				return "motorola";
		} catch(Throwable t) {
			try {
				if(source.getKeyName(21).toUpperCase().indexOf("SOFT") > -1)
					return "motorola";
			} catch(Throwable t2) {
				try {
					if(source.getKeyName(-20).toUpperCase().indexOf("SOFT") > -1)
						return "motorola";
				} catch(Throwable t3) {
				}
			}
		}

		try {
			Class.forName("com.siemens.mp.io.File");
			return "siemens";
		} catch(Throwable t) {
		}

		try {
			Class.forName("mmpp.media.MediaPlayer");
			return "LG";
		} catch( Throwable t ) {
		}

		try {
			Class.forName("mmpp.phone.Phone");
			return "LG";
		} catch( Throwable t ) {
		}

		try {
			Class.forName("mmpp.lang.MathFP");
			return "LG";
		} catch( Throwable t ) {
		}

		try {
			Class.forName("mmpp.media.BackLight");
			return "LG";
		} catch( Throwable t ) {
		}

		
		return "NA";
	}
}
