import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game headless in MicroEmulator, its classes loaded by the emulator's class loader as on
 * a phone, and reaches its objects by reflection. One phone a test class.
 */
public class Phone
{
	public static MIDlet midlet;

	public static Object canvas;

	public static void start() {
		// Record stores are held in memory, not on disk.
		Headless.main(new String[] {"--quiet","--rms","memory","--appclasspath","target/classes","Tennis"});
		midlet = MIDletBridge.getCurrentMIDlet();
		// startApp builds the canvas on the emulator's own thread, so the test waits for it.
		waitFor("the game canvas",() -> get(midlet,"gameCanvas") != null);
		canvas = get(midlet,"gameCanvas");
	}

	/** From the splash, once loading is done, to the menu. */
	public static void toMenu() {
		// 35 is reached only after the menu exists. A key sent earlier would not leave the splash.
		waitFor("loading",() -> (Integer) get(canvas,"loadProgress") == 35);
		key(53);
		waitFor("the menu",() -> current() == get(midlet,"menu"));
	}

	/** New game, the first opponent and the first court, up to the serve. */
	public static void startMatch() {
		startMatch(0);
	}

	/** New game against the opponent given, on the first court, up to the serve. */
	public static void startMatch(int opponent) {
		menu(0);
		waitFor("opponent selection",() -> mode() == 10);
		// Each step is waited for, so keys don't pile up before the game reads them.
		for(int i = 1; i <= opponent; i++) {
			int index = i;
			key(54);
			waitFor("the next opponent",() -> (Integer) get(canvas,"opponentIndex") == index);
		}
		key(53);
		waitFor("court selection",() -> mode() == 11);
		key(53);
		waitFor("the serve",() -> mode() == 1);
	}

	/** Serves with the meter a little way up. */
	public static void serve() {
		key(50);
		waitFor("the meter",() -> (Integer) get(canvas,"pathIndex") >= 5);
		key(50);
		waitFor("the rally",() -> mode() == 3);
	}

	/** Ends the running point as a ball that runs out does, won by the player or not. */
	public static void endPoint(boolean playerWins) {
		set(canvas,"nextHitter",playerWins ? 0 : 1);
		set(canvas,"mode",3);
		set(canvas,"messageId",5);
	}

	public static int mode() {
		return (Integer) get(canvas,"mode");
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	public static void press(int code) {
		display().keyPressed(code);
	}

	public static void release(int code) {
		display().keyReleased(code);
	}

	public static void key(int code) {
		press(code);
		release(code);
	}

	public static void command(String name, Displayable displayable) {
		// Uses the midlet's own Command objects, because commandAction tells them apart by
		// identity.
		display().commandAction((Command) get(midlet,name),displayable);
	}

	public static void menu(int index) {
		List menu = (List) get(midlet,"menu");
		// Mirrors a choice in an implicit list: the selection comes first, then SELECT_COMMAND.
		// Tennis reads getSelectedIndex.
		menu.setSelectedIndex(index,true);
		display().commandAction(List.SELECT_COMMAND,menu);
	}

	/** The colour of a pixel of the canvas's off-screen buffer. */
	public static int pixel(int x, int y) {
		int rgb[] = new int[1];
		((Image) get(canvas,"buffer")).getRGB(rgb,0,1,x,y,1,1);
		// The mask drops the alpha, so white reads as 0xffffff.
		return rgb[0] & 0xffffff;
	}

	public static Graphics graphics() {
		// A scratch 128 by 128 surface for drawing calls whose picture is not checked.
		return Image.createImage(128,128).getGraphics();
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		// The test fails after 30 seconds, polling every 20 ms. The failure message reports the
		// mode and the screen to show where the game got stuck.
		long end = System.currentTimeMillis() + 30000;
		while(!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what + " mode " + mode() + " current " + current(),System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object get(Object object, String name) {
		try {
			return field(object,name).get(object);
		} catch(ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object object, String name, Object value) {
		try {
			field(object,name).set(object,value);
		} catch(ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object call(Object object, String name, Object... args) {
		try {
			// Takes the first declared method with that name and argument count. Argument types
			// are not compared, and inherited methods are not found.
			for(Method method : object.getClass().getDeclaredMethods()) {
				if(method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					return method.invoke(object,args);
				}
			}
			throw new NoSuchMethodException(name);
		} catch(ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object object, String name) throws NoSuchFieldException {
		// Only fields declared by the object's own class are found, not those of its superclasses.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
