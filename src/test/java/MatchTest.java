/*
 * Drives matches through the menu, digit keys and the Back and Continue commands, and checks
 * opponent and court choice, the serve, a rally, the score rules, set ends and pausing. Digit keys
 * are sent as their character codes, 48 to 57 for 0 to 9. Several tests set canvas fields to skip
 * to a score, and two call the scoring and message methods themselves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

public class MatchTest
{
	@BeforeClass
	public static void start() {
		Phone.start();
		Phone.toMenu();
	}

	private static int getInt(String name) {
		return (Integer) Phone.get(Phone.canvas,name);
	}

	@Test
	public void newGameSelectsOpponentAndCourt() {
		Phone.menu(0);
		Phone.waitFor("opponent selection",() -> Phone.mode() == 10);
		assertSame(Phone.canvas,Phone.current());
		// The opponent screen draws through to its skill bar.
		Phone.sleep(300);
		assertEquals(11073192,Phone.pixel(74,56));
		// Key 4 from the first opponent wraps round to the last, index 6, and -4 from there goes
		// back to index 0.
		Phone.key(52);
		Phone.waitFor("the last opponent",() -> getInt("opponentIndex") == 6);
		Phone.key(-4);
		Phone.waitFor("the first opponent",() -> getInt("opponentIndex") == 0);
		Phone.key(54);
		Phone.waitFor("the second opponent",() -> getInt("opponentIndex") == 1);
		Phone.key(53);
		Phone.waitFor("court selection",() -> Phone.mode() == 11);
		assertEquals("Nilson",Phone.get(Phone.canvas,"opponentName"));
		Phone.key(54);
		Phone.waitFor("the last court",() -> getInt("backgroundIndex") == 2);
		Phone.key(52);
		Phone.waitFor("the first court",() -> getInt("backgroundIndex") == 0);
		// Values set before the court is confirmed are cleared when the match starts.
		Phone.set(Phone.canvas,"p1Games",3);
		Phone.set(Phone.canvas,"p2Points",2);
		Phone.key(-5);
		Phone.waitFor("the serve",() -> Phone.mode() == 1);
		assertEquals(0,getInt("p1Games"));
		assertEquals(0,getInt("p2Points"));
	}

	@Test
	public void serveMovesWithinItsLimitsAndKeepsTheMeterLevel() {
		Phone.startMatch();
		// p1X is on the scale of ballPos times 10; holding key 6 stops it at 1060, and it stays
		// there.
		assertEquals(800,getInt("p1X"));
		Phone.press(54);
		Phone.waitFor("the right limit",() -> getInt("p1X") == 1060);
		Phone.sleep(500);
		Phone.release(54);
		assertEquals(1060,getInt("p1X"));
		Phone.key(50);
		// While serving, pathIndex runs the meter; the second key 2 fixes shotPower, which must
		// stay unchanged into the rally.
		Phone.waitFor("the meter",() -> getInt("pathIndex") >= 5);
		Phone.key(50);
		Phone.waitFor("the toss",() -> getInt("servePhase") == 3);
		int level = getInt("shotPower");
		assertTrue("level " + level,level >= 5 && level <= 14);
		Phone.waitFor("the rally",() -> Phone.mode() == 3);
		assertEquals(level,getInt("shotPower"));
	}

	@Test
	public void rallyMovesHitsAndEndsThePoint() {
		// Andre, the fastest opponent, reaches a ball hit to the middle from anywhere.
		Phone.startMatch(6);
		Phone.serve();
		int x = getInt("p1X");
		Phone.press(52);
		Phone.waitFor("the player to move",() -> getInt("p1X") < x);
		Phone.release(52);
		// The opponent returns the serve. The player is put on the baseline where the ball comes
		// down, hits it to the middle, and the opponent chases it and returns it.
		Phone.waitFor("the return",() -> getInt("nextHitter") == 1 && getInt("messageId") == 0);
		// The first step whose height reaches 95 stands for the player's baseline; the player is
		// put on the ball's spot there, scaled by 10 with 5 added to y, just before the ball
		// arrives, so pressing 2 hits it.
		int ballPos[][] = (int[][]) Phone.get(Phone.canvas,"ballPos");
		int ballHeights[] = (int[]) Phone.get(Phone.canvas,"ballHeights");
		int k = 0;
		while(ballHeights[k] < 95) {
			k++;
		}
		int baseline = k;
		Phone.waitFor("the ball near the baseline",() -> getInt("pathIndex") >= baseline - 3);
		Phone.set(Phone.canvas,"p1X",ballPos[k][0] * 10);
		Phone.set(Phone.canvas,"p1Y",ballHeights[k] * 10 + 5);
		Phone.press(50);
		Phone.waitFor("the hit",() -> getInt("nextHitter") == 0 && Phone.mode() == 3);
		Phone.release(50);
		// Waiting for either outcome and then asserting the return fails fast if the point ends
		// with a message instead.
		Phone.waitFor("the second return",() -> getInt("nextHitter") == 1 || getInt("messageId") != 0);
		assertEquals(1,getInt("nextHitter"));
		assertEquals(0,getInt("messageId"));
		Phone.waitFor("the point",() -> getInt("p1Points") + getInt("p2Points") == 1);
		Phone.waitFor("the next serve",() -> Phone.mode() == 1);
		assertEquals(1,Phone.get(Phone.canvas,"matchMode"));
	}

	/** Starts a match in the round given and wins its set's last point at 5-0, 40-0. */
	private static void winSetInRound(int round) {
		Phone.startMatch();
		Phone.set(Phone.canvas,"round",round);
		Phone.set(Phone.canvas,"p1Games",5);
		Phone.set(Phone.canvas,"p1Points",3);
		Phone.endPoint(true);
	}

	@Test
	public void wonSetGoesOnToTheNextRoundThroughContinue() {
		// Winning in round 1 leaves mode 4 without pause and round 2 set; Continue turns that into
		// the next match, which starts at the serve with games and points back to 0.
		winSetInRound(1);
		Phone.waitFor("the won set",() -> Phone.mode() == 4);
		assertFalse((Boolean) Phone.get(Phone.canvas,"paused"));
		assertEquals(2,getInt("round"));
		Phone.command("backCommand",(Displayable) Phone.canvas);
		Phone.waitFor("the menu",() -> Phone.current() == Phone.get(Phone.midlet,"menu"));
		Phone.menu(1);
		Phone.waitFor("the next match",() -> Phone.mode() == 1);
		assertSame(Phone.canvas,Phone.current());
		assertEquals(0,getInt("p1Games"));
		assertEquals(0,getInt("p1Points"));
	}

	@Test
	public void wonRoundSixEndsTheTournament() {
		// After round 6 the tournament message, 21, shows, then game over sets round back to 1
		// while the player's 6 games stay.
		winSetInRound(6);
		Phone.waitFor("the tournament message",() -> getInt("messageId") == 21);
		Phone.waitFor("game over",() -> Phone.mode() == 0 && Phone.current() != Phone.canvas);
		assertEquals(6,getInt("p1Games"));
		assertEquals(1,getInt("round"));
	}

	@Test
	public void backPausesARallyAndContinueResumesIt() {
		Phone.startMatch();
		Phone.serve();
		Phone.command("backCommand",(Displayable) Phone.canvas);
		// Back during a rally leaves mode 4 with paused set; Continue then resumes the rally
		// itself rather than starting a match.
		Phone.waitFor("the paused rally",() -> Phone.mode() == 4 && (Boolean) Phone.get(Phone.canvas,"paused"));
		assertSame(Phone.get(Phone.midlet,"menu"),Phone.current());
		Phone.menu(1);
		Phone.waitFor("the rally again",() -> Phone.mode() == 3);
		assertFalse((Boolean) Phone.get(Phone.canvas,"paused"));
		assertSame(Phone.canvas,Phone.current());
	}

	@Test
	public void newGameAfterBackIsNotPaused() {
		Phone.startMatch();
		Phone.serve();
		Phone.command("backCommand",(Displayable) Phone.canvas);
		Phone.waitFor("the paused rally",() -> (Boolean) Phone.get(Phone.canvas,"paused"));
		// New game clears the pause left by Back, so key 0 then pauses and resumes as usual, back
		// to the serve.
		Phone.startMatch();
		Phone.key(48);
		Phone.waitFor("the pause",() -> Phone.mode() == 4);
		Phone.key(48);
		Phone.waitFor("the serve again",() -> Phone.mode() == 1);
	}

	@Test
	public void zeroPausesAndResumes() {
		Phone.startMatch();
		Phone.serve();
		Phone.key(48);
		Phone.waitFor("the pause",() -> Phone.mode() == 4);
		int step = getInt("pathIndex");
		Phone.sleep(500);
		assertEquals(step,getInt("pathIndex"));
		Phone.key(48);
		Phone.waitFor("the rally again",() -> Phone.mode() == 3);
		assertFalse((Boolean) Phone.get(Phone.canvas,"paused"));
	}

	/** Deuce, advantage won and advantage lost back to deuce, and game. */
	@Test
	public void pointsGoThroughDeuceAndAdvantageToGame() {
		Phone.set(Phone.canvas,"mode",0);
		Phone.sleep(200);
		Phone.set(Phone.canvas,"p1Points",3);
		Phone.set(Phone.canvas,"p2Points",2);
		Phone.set(Phone.canvas,"p1Games",0);
		Phone.set(Phone.canvas,"p2Games",0);
		// At 40-30 the opponent's point makes deuce, message 18; the player's point then gives
		// p1Points 7 for advantage, message 16, and losing it drops both sides back to 3.
		Phone.call(Phone.canvas,"winPointOpponent");
		assertEquals(18,getInt("messageId"));
		Phone.call(Phone.canvas,"winPointPlayer");
		assertEquals(7,getInt("p1Points"));
		assertEquals(16,getInt("messageId"));
		Phone.call(Phone.canvas,"winPointOpponent");
		assertEquals(3,getInt("p1Points"));
		assertEquals(3,getInt("p2Points"));
		assertEquals(18,getInt("messageId"));
		// From deuce the opponent takes advantage, message 17, then the game, message 10, and
		// p2Games becomes 1.
		Phone.call(Phone.canvas,"winPointOpponent");
		assertEquals(17,getInt("messageId"));
		Phone.call(Phone.canvas,"winPointOpponent");
		assertEquals(10,getInt("messageId"));
		assertEquals(1,getInt("p2Games"));
		Phone.set(Phone.canvas,"p1Points",3);
		Phone.set(Phone.canvas,"p2Points",2);
		Phone.call(Phone.canvas,"winPointPlayer");
		assertEquals(9,getInt("messageId"));
		assertEquals(1,getInt("p1Games"));
	}

	/** A set needs six games and a lead of two, for either side. */
	@Test
	public void setNeedsSixGamesAndALeadOfTwo() {
		Phone.set(Phone.canvas,"mode",0);
		Phone.sleep(200);
		// The game's message, the player's games, the opponent's, and the message that follows.
		int games[][] = {{9,6,5,14},{9,7,5,19},{9,5,0,14},{10,5,6,14},{10,5,7,20}};
		for(int i = 0; i < games.length; i++) {
			Phone.set(Phone.canvas,"gamesToWin",6);
			Phone.set(Phone.canvas,"p1Games",games[i][1]);
			Phone.set(Phone.canvas,"p2Games",games[i][2]);
			Phone.set(Phone.canvas,"messageId",games[i][0]);
			// With messageTick at 10, one drawMessages call replaces the message with the next, as
			// each assertion checks.
			Phone.set(Phone.canvas,"messageTick",10);
			Phone.call(Phone.canvas,"drawMessages",Phone.graphics());
			assertEquals(games[i][1] + "-" + games[i][2],games[i][3],getInt("messageId"));
		}
	}
}
