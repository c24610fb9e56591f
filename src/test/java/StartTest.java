/*
 * Starts the phone, checks that loading finishes with every listed player frame and both standing
 * images present, then takes the splash to the menu, checks its four entries and exits through the
 * last one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Array;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{
	@Test
	public void loadsEverythingShowsTheMenuAndExits() {
		Phone.start();
		Phone.waitFor("loading",() -> (Integer) Phone.get(Phone.canvas,"loadProgress") == 35);
		// Mode 9 is the splash, still showing once loading reaches 35.
		assertEquals(9,Phone.mode());
		for(String name : new String[] {"p1BackFrames","p1ForwardFrames","p1LeftFrames","p1RightFrames",
				"p1JumpLeftFrames","p1JumpRightFrames","p1SmashFrames","p2BackFrames","p2ForwardFrames",
				"p2LeftFrames","p2RightFrames","p2SmashFrames"}) {
			Object frames = Phone.get(Phone.canvas,name);
			for(int i = 0; i < Array.getLength(frames); i++) {
				assertNotNull(name + "[" + i + "]",Array.get(frames,i));
			}
		}
		assertNotNull(Phone.get(Phone.canvas,"p1StandImage"));
		assertNotNull(Phone.get(Phone.canvas,"p2StandImage"));

		Phone.key(53);
		Phone.waitFor("the menu",() -> Phone.current() == Phone.get(Phone.midlet,"menu"));
		List menu = (List) Phone.current();
		assertEquals(4,menu.size());
		assertEquals("New game",menu.getString(0));
		assertEquals("Continue",menu.getString(1));
		assertEquals("High scores",menu.getString(2));
		assertEquals("Exit",menu.getString(3));

		Phone.menu(3);
		// Exit calls notifyDestroyed, so the emulator stops reporting this MIDlet as current.
		Phone.waitFor("the end of the game",() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
	}
}
