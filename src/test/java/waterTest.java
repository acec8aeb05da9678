/*
 * Tests a Processing sketch end to end: each test launches a fresh sketch on its own thread, stops
 * its draw loop and then steps frames one at a time while posting key events to it. The sketch is
 * seeded with randomSeed(1) after startup, so its random() calls give the same sequence in every
 * run. Helpers read and set the sketch's fields directly (holes, water level, timers, score) to
 * reach states such as a nearly empty barrel or a count one short of the bonus, then check how the
 * next frames change them.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;

/**
 * Drives the running sketch as Processing does: frames are stepped with redraw() and keys are
 * posted as events, which Processing hands to keyPressed() and keyReleased(). Needs a display
 * (Xvfb) and a sound line (stubs/asound.conf, set up by the build).
 */
public class waterTest {
	static water sketch;

	@Before
	public void startSketch() throws InterruptedException {
		sketch = new water();
		PApplet.runSketch(new String[] {"water"}, sketch);
		// Waits up to 30 seconds; frameCount reaching 1 shows setup() ran and the sketch thread
		// drew its first frame.
		long deadline = System.currentTimeMillis() + 30000;
		while (sketch.frameCount < 1 && System.currentTimeMillis() < deadline) Thread.sleep(10);
		assertTrue("setup() did not finish", sketch.frameCount >= 1);
		// After noLoop() frames come only from step(), so each test controls exactly how many
		// frames pass.
		sketch.noLoop();
		step(1);
		sketch.randomSeed(1);
	}

	@After
	public void stopSketch() {
		sketch.dispose();
	}

	/** Draws n frames, each waiting for the sketch's own thread to finish it. */
	static void step(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			int frame = sketch.frameCount;
			long deadline = System.currentTimeMillis() + 5000;
			sketch.redraw();
			// redraw() only requests a frame; a changed frameCount shows the sketch thread
			// finished it, and each frame gets 5 seconds.
			while (sketch.frameCount == frame) {
				assertTrue("frame did not finish", System.currentTimeMillis() < deadline);
				Thread.sleep(1);
			}
		}
	}

	static void post(int action, char c) {
		// The key code is the upper-case form of the char. Tests assert straight after posting,
		// with no frame stepped, so an event's effect is read as soon as postEvent returns.
		sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, c, Character.toUpperCase(c)));
	}

	static void press(char c) {
		post(KeyEvent.PRESS, c);
		post(KeyEvent.RELEASE, c);
	}

	/**
	 * Press without release, so the key stays down across the frames that follow.
	 */
	static void hold(char c) {
		post(KeyEvent.PRESS, c);
	}

	static List<water.Hole> openHoles() {
		List<water.Hole> open = new ArrayList<>();
		// A hole counts as open only while leakLevel is above zero, so plugged holes drop out.
		for (water.Hole hole : sketch.holeArray) if (hole.leakLevel > 0) open.add(hole);
		return open;
	}

	/** Plays until the water runs out, from a barrel left with almost none. */
	static void playToGameOver() throws InterruptedException {
		press(' ');
		// holeTimerMax + 1 frames opens the first hole; a water level of 1 then runs out within
		// the 600-frame cap.
		step(sketch.holeTimerMax + 1);
		sketch.waterLevel = 1;
		for (int i = 0; i < 600 && !sketch.gameOver; i++) step(1);
	}

	@Test
	public void titleScreenLeadsToPlayAndToInstructionsAndBack() {
		press('x');
		assertTrue(sketch.start && !sketch.instructions && !sketch.gameOver);
		press('q');
		assertTrue(!sketch.start && sketch.instructions);
		press('b');
		assertTrue(sketch.start && !sketch.instructions);
		press(' ');
		assertFalse(sketch.start || sketch.instructions || sketch.gameOver);
	}

	@Test
	public void holesOpenAtTheTimersIntervalWithALetterAndLeak() throws InterruptedException {
		press(' ');
		step(sketch.holeTimerMax);
		assertEquals(0, openHoles().size());
		step(1);
		assertEquals(1, openHoles().size());
		water.Hole hole = openHoles().get(0);
		assertTrue(Character.isLetter(sketch.keys[hole.Key]));
		step(9);
		// The hole has leaked for ten frames at leakLevel/150 each; with leakLevel 30 the level is
		// windowHeight - 2.
		assertEquals(sketch.windowHeight - 10 * hole.leakLevel / 150f, sketch.waterLevel, 0.01f);
		step(sketch.holeTimerMax + 1);
		assertEquals(2, openHoles().size());
	}

	@Test
	public void holdingAHolesLetterPlugsItAndScoresItOnce() throws InterruptedException {
		press(' ');
		step(sketch.holeTimerMax + 1);
		water.Hole hole = openHoles().get(0);
		hold(sketch.keys[hole.Key]);
		// Holding the letter for originalLeakLevel frames brings leakLevel to 0, and the total
		// loss is expected to equal one frame's loss at the original rate.
		step((int) hole.originalLeakLevel);
		assertEquals(0, hole.leakLevel, 0);
		assertEquals(sketch.windowHeight - hole.originalLeakLevel / 150f, sketch.waterLevel, 0.01f);
		step(3);
		assertTrue(hole.fixed);
		// Score equals ceil(originalLeakLevel), and the three extra frames show it is added only
		// once.
		assertEquals(PApplet.ceil(hole.originalLeakLevel), sketch.score);
		assertEquals(1, sketch.holesFixed);
	}

	@Test
	public void tenthPluggedHoleBringsExtraWaterAndQuickerHoles() throws InterruptedException {
		press(' ');
		// Every letter is held, so each hole is plugged as it opens.
		for (char c : sketch.keys) hold(c);
		// The identity-based set counts distinct Hole objects even if Hole defines equals().
		Set<water.Hole> plugged = Collections.newSetFromMap(new IdentityHashMap<>());
		for (int i = 0; i < 1200 && sketch.holesFixed != sketch.holesFixedMax; i++) {
			step(1);
			for (water.Hole hole : sketch.holeArray) if (hole.fixed && hole.originalLeakLevel > 0) plugged.add(hole);
		}
		assertEquals(10, plugged.size());
		// The bonus lowers the interval below a timer that stood one short of it.
		sketch.holeTimer = sketch.holeTimerMax - 1;
		// The level sits half a reward below full, so the fill can be seen rising.
		sketch.waterLevel = sketch.windowHeight - sketch.waterReward / 2;
		step(1);
		assertEquals(sketch.waterReward, sketch.waterFill, 0);
		assertEquals(2, sketch.holeTimerReduce, 0);
		assertEquals(1, openHoles().size());
		step(1);
		// One frame adds waterReward/30 to the level.
		assertEquals(sketch.windowHeight - sketch.waterReward / 2 + sketch.waterReward / 30f, sketch.waterLevel, 0.01f);
		step(150);
		assertEquals(0, sketch.waterFill, 0);
		assertEquals(sketch.windowHeight, sketch.waterLevel, 0);
		// Two holes plugged in the same frame take the count from nine past ten; the bonus still comes.
		sketch.init();
		step(1);
		sketch.holesFixed = sketch.holesFixedMax - 1;
		// Two holes with leak 25, plugged in the same frame by the letters still held.
		sketch.holeArray[0] = sketch.new Hole(300, 700, 25);
		sketch.holeArray[1] = sketch.new Hole(600, 700, 25);
		step(27);
		assertEquals(sketch.waterReward, sketch.waterFill, 0);
	}

	@Test
	public void runningOutOfWaterShowsTheEndScreenWithAFact() throws InterruptedException {
		playToGameOver();
		assertTrue(sketch.gameOver && !sketch.start && !sketch.instructions);
		assertTrue(Arrays.asList(sketch.facts).contains(sketch.factText));
		step(1);
		assertTrue(sketch.gameOver);
	}

	@Test
	public void endScreenStartsAFreshGameOnTheTitleOrInPlay() throws InterruptedException {
		for (char back : new char[] {'b', ' '}) {
			playToGameOver();
			// A nonzero score shows that leaving the end screen resets it.
			sketch.score = 100;
			press(back);
			assertEquals(back == 'b', sketch.start);
			assertFalse(sketch.gameOver || sketch.instructions);
			assertEquals(0, sketch.score);
			assertEquals(sketch.windowHeight, sketch.waterLevel, 0);
			assertEquals(0, openHoles().size());
		}
	}
}
