/*
 * Plays sets to a loss on the emulated phone and checks what follows: the game-over box, the name
 * form for a qualifying score and the high score table. One phone serves the class, started and
 * taken to the menu once, so tests share the canvas and the in-memory record store that holds the
 * table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameOverTest
{
	@BeforeClass
	public static void start() {
		Phone.start();
		Phone.toMenu();
	}

	/** Loses a set in play with the player's games given, up to the game-over screen. */
	private static void loseSet(int games) {
		// The opponent leads 5 games and 40, so ending the point for the opponent wins the set:
		// loseSet(2) ends at 2-6.
		Phone.startMatch();
		Phone.set(Phone.canvas,"p1Games",games);
		Phone.set(Phone.canvas,"p2Games",5);
		Phone.set(Phone.canvas,"p2Points",3);
		Phone.endPoint(false);
		Phone.waitFor("game over",() -> Phone.mode() == 2);
		// Game over shows as mode 2; the hand-back is mode 0 with another screen showing, the name
		// form or the menu.
		Phone.waitFor("the hand-back",() -> Phone.mode() == 0 && Phone.current() != Phone.canvas);
	}

	private static Object table() {
		return Phone.get(Phone.canvas,"highScores");
	}

	private static int entries(String name, int score) {
		String names[] = (String[]) Phone.get(table(),"names");
		int scores[] = (int[]) Phone.get(table(),"scores");
		int count = 0;
		for(int i = 0; i < names.length; i++) {
			if(names[i].equals(name) && scores[i] == score) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void lostSetEndsAtGameOverWithTheGamesKept() {
		loseSet(2);
		assertEquals(2,Phone.get(Phone.canvas,"p1Games"));
		// The box stays in the buffer: its white middle.
		Phone.sleep(1200);
		assertEquals(0xffffff,Phone.pixel(64,88));
	}

	@Test
	public void qualifyingScoreGoesThroughTheNameFormIntoTheTable() {
		loseSet(4);
		Object nameForm = Phone.get(Phone.canvas,"nameForm");
		Phone.waitFor("the name form",() -> Phone.current() == nameForm);
		TextField nameField = (TextField) Phone.get(Phone.canvas,"nameField");
		nameField.setString("ABC");
		Phone.command("okCommand",(Displayable) nameForm);
		Phone.waitFor("the table",() -> Phone.current() == Phone.canvas);
		assertEquals(1,entries("ABC",4));
		// OK empties the field, so showing the table again from the menu must leave a single ABC
		// entry.
		assertEquals("",nameField.getString());
		// The table stays on the screen: the white of its background.
		Phone.sleep(1200);
		assertEquals(0xffffff,Phone.pixel(2,2));

		Phone.menu(2);
		Phone.sleep(300);
		assertSame(Phone.canvas,Phone.current());
		assertEquals(1,entries("ABC",4));
	}

	@Test
	public void emptyNameAddsNothing() {
		loseSet(3);
		Object nameForm = Phone.get(Phone.canvas,"nameForm");
		Phone.waitFor("the name form",() -> Phone.current() == nameForm);
		// With the field left empty, OK must leave names and scores exactly as in this snapshot.
		String before = Arrays.toString((String[]) Phone.get(table(),"names"))
				+ Arrays.toString((int[]) Phone.get(table(),"scores"));
		Phone.command("okCommand",(Displayable) nameForm);
		Phone.waitFor("the table",() -> Phone.current() == Phone.canvas);
		assertEquals(before,Arrays.toString((String[]) Phone.get(table(),"names"))
				+ Arrays.toString((int[]) Phone.get(table(),"scores")));
	}

	@Test
	public void scoreThatDoesNotQualifyBringsNoForm() {
		// isHighScore needs a score above the table's last entry, and entries start at 0, so 0
		// games brings the menu straight back.
		loseSet(0);
		Phone.sleep(500);
		assertSame(Phone.get(Phone.midlet,"menu"),Phone.current());
	}

	/** The table keeps the five best, best first, and a new table reads back what was added. */
	@Test
	public void tableKeepsTheBestAndOutlivesTheGame() throws Exception {
		clearStore();
		// HighScores is loaded through the canvas's class loader, because the game's classes come
		// from the emulator's loader and a copy from the test classpath would be another class.
		Class highScores = Phone.canvas.getClass().getClassLoader().loadClass("HighScores");
		Object table = highScores.newInstance();
		int scores[] = {3,7,5,1,2,6};
		for(int i = 0; i < scores.length; i++) {
			Phone.call(table,"addScore",scores[i],"P" + scores[i]);
		}
		// Inserting 3, 7, 5, 1, 2 gives 7, 5, 3, 2, 1, and 6 then drops 1 off the end; a score of
		// 2 only ties the last entry, so TIE is never added.
		assertEquals("[7, 6, 5, 3, 2]",Arrays.toString((int[]) Phone.get(table,"scores")));
		assertTrue(!(Boolean) Phone.call(table,"isHighScore",2));
		Phone.call(table,"addScore",2,"TIE");

		Object again = highScores.newInstance();
		assertEquals("[P7, P6, P5, P3, P2]",Arrays.toString((String[]) Phone.get(again,"names")));
		assertEquals("[7, 6, 5, 3, 2]",Arrays.toString((int[]) Phone.get(again,"scores")));
		clearStore();
	}

	/** The game's own table is read from the store: the other tests start it empty. */
	private static void clearStore() {
		try {
			RecordStore.deleteRecordStore("highscores");
		} catch(RecordStoreException e) { }
	}
}
