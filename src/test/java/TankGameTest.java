/*
 * Starts the real MIDlet in MicroEmulator's headless host on a daemon thread with in-memory RMS,
 * and waits until its canvas exists. Each test begins a fresh game through newGame. Most then
 * pause it so no enemy or bullet moves on its own, and drive sprites, tiles and bullets by hand.
 * fire blocks until a bullet ends, and shown checks that a layer is still in the manager and
 * visible. The end-of-game tests force mNum or eNum to zero and check the "timeRMS" record through
 * Rec. The static game fields and the record store persist across tests, so each test sets up the
 * game and the record it needs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real TankMIDlet in MicroEmulator's headless host and plays through its classes.
 */
public class TankGameTest {
	static TankMIDlet midlet;

	@BeforeClass
	public static void startTheMIDlet() {
		// As a daemon, the host thread does not keep the JVM running after the tests end.
		Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TankMIDlet"}));
		host.setDaemon(true);
		host.start();
		// Startup runs on the host thread, so the test waits until that MIDlet exists and has
		// built its canvas.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof TankMIDlet && ((TankMIDlet) MIDletBridge.getCurrentMIDlet()).tankCanvas != null);
		midlet = (TankMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms and fails after 15 s instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Stops the running game and starts a new one as the player does: startApp, the logos, then the canvas. */
	static TankCanvas newGame() {
		// pauseApp ends the running loop; clearing tankCanvas first leaves startApp to put the new
		// game there.
		midlet.pauseApp();
		midlet.tankCanvas = null;
		midlet.startApp();
		return midlet.tankCanvas;
	}

	/** Pauses the game and waits for the bullets in flight, so that no thread races the test. */
	static void pause() {
		midlet.pauseApp();
		// All three slots are filled at this point, because a new game has eNum 10.
		for (int i = 0; i < 3; i++) {
			BulletsSprite bullets = TankCanvas.eTank[i].bullets;
			waitFor(() -> !bullets.life);
		}
		waitFor(() -> !TankCanvas.mTank.bullets.life);
	}

	/**
	 * Returns only after the bullet has ended, by a hit or at an edge.
	 */
	static void fire(BulletsSprite bullets, int x, int y, int direction, int step, int user) {
		bullets.start(x, y, direction, step, user);
		waitFor(() -> !bullets.life);
	}

	/**
	 * A layer removed from the manager counts as not shown, even if it is still visible.
	 */
	static boolean shown(Layer layer) {
		for (int i = 0; i < TankCanvas.layerManager.getSize(); i++)
			if (TankCanvas.layerManager.getLayerAt(i) == layer)
				return layer.isVisible();
		return false;
	}

	@Test
	public void startShowsTheMapAndTanksThatMoveAndFireUntilPaused() {
		TankCanvas canvas = newGame();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == canvas);
		TiledLayer tile = TankCanvas.tile;
		assertEquals(26, tile.getColumns());
		// The cells match map's bottom rows: base at column 12, row 25; brick beside and above it.
		assertEquals(3, tile.getCell(12, 25));
		assertEquals(5, tile.getCell(11, 25));
		assertEquals(5, tile.getCell(12, 23));
		assertTrue(shown(TankCanvas.mTank));
		assertEquals(48, TankCanvas.mTank.getX());
		// 145 is 156 minus the tank's 11 pixels.
		assertEquals(145, TankCanvas.mTank.getY());
		for (int i = 0; i < 3; i++) {
			ETankSprite enemy = TankCanvas.eTank[i];
			assertTrue(enemy.elife);
			assertTrue(shown(enemy));
			int x = enemy.getX(), y = enemy.getY();
			// Each enemy must leave its spawn point, which shows that its movement is running.
			waitFor(() -> enemy.getX() != x || enemy.getY() != y);
		}
		waitFor(() -> TankCanvas.eTank[0].bullets.life || TankCanvas.eTank[1].bullets.life || TankCanvas.eTank[2].bullets.life);

		pause();
		assertFalse(canvas.running);
		for (int i = 0; i < 3; i++)
			assertFalse(TankCanvas.eTank[i].elife);
	}

	@Test
	public void keysMoveAndFireThePlayersTank() {
		TankCanvas canvas = newGame();
		MTankSprite tank = TankCanvas.mTank;
		GameCanvasKeyAccess keys = MIDletBridge.getGameCanvasKeyAccess(canvas);
		// The emulator records the press so that getKeyStates in run sees it.
		keys.recordKeyPressed(canvas, Canvas.UP);
		waitFor(() -> tank.getY() < 145);
		keys.recordKeyReleased(canvas, Canvas.UP);
		keys.recordKeyPressed(canvas, Canvas.FIRE);
		waitFor(() -> tank.bullets.life);
		keys.recordKeyReleased(canvas, Canvas.FIRE);
		assertEquals(1, tank.bullets.user);
		assertEquals(1, tank.direction);
		pause();
	}

	@Test
	public void moveIsUndoneAtWallsEnemiesAndTheEdge() {
		newGame();
		pause();
		MTankSprite tank = TankCanvas.mTank;
		// While paused, forward is called directly: one step up takes y from 145 to 143.
		tank.forward(1, 2);
		assertEquals(143, tank.getY());

		tank.setPosition(48, 0);
		tank.forward(1, 2);
		assertEquals(0, tank.getY());

		tank.setPosition(48, 145);
		// The enemy spans y 134 to 144, so the tank's step to 143 would overlap it and is undone.
		TankCanvas.eTank[0].setPosition(48, 134);
		tank.forward(1, 2);
		assertEquals(145, tank.getY());

		TankCanvas.eTank[0].setPosition(0, 0);
		// The tank's right edge meets the brick of column 11, which starts at x 66, so the move is
		// undone but the direction still changes.
		tank.setPosition(55, 145);
		tank.forward(2, 2);
		assertEquals(55, tank.getX());
		assertEquals(2, tank.direction);
		// turning beside the wall keeps the tank out of it
		tank.forward(1, 2);
		assertEquals(55, tank.getX());
		assertEquals(143, tank.getY());

		// down onto a wall, where MicroEmulator's collision is a pixel off, then a turn: the step back ends
		TankCanvas.tile.setCell(8, 23, 5);
		tank.setPosition(48, 126);
		// The test needs only that, after the down steps are undone against the brick, the turn
		// right still sets direction 2.
		for (int i = 0; i < 5; i++)
			tank.forward(3, 2);
		tank.forward(2, 2);
		assertEquals(2, tank.direction);
	}

	@Test
	public void bulletDestroysBrickStopsAtSteelPassesOneAndTwoAndHitsTheBase() throws InterruptedException {
		newGame();
		pause();
		TiledLayer tile = TankCanvas.tile;
		BulletsSprite bullets = TankCanvas.mTank.bullets;
		// A bullet fired left along row 21 passes the cells set to 1 and 2 and clears the brick at
		// column 6.
		tile.setCell(10, 21, 1);
		tile.setCell(8, 21, 2);
		tile.setCell(6, 21, 5);
		fire(bullets, 100, 122, 4, 4, 1);
		assertEquals(0, tile.getCell(6, 21));
		assertEquals(1, tile.getCell(10, 21));
		assertEquals(2, tile.getCell(8, 21));

		tile.setCell(6, 21, 6);
		fire(bullets, 100, 122, 4, 4, 1);
		assertEquals(6, tile.getCell(6, 21));
		// Steel stops the bullet before it gets past column 6, and the bullet hides when it ends.
		assertTrue(bullets.getX() > 30);
		assertFalse(bullets.isVisible());

		// fired again while the ended bullet's thread sleeps: one thread moves it, a step each 50 ms
		for (int i = 0; i < 3; i++)
			TankCanvas.eTank[i].setPosition(i * 72, 0);
		fire(bullets, 144, 0, 1, 8, 1);
		long begin = System.currentTimeMillis();
		bullets.start(144, 54, 4, 4, 1);
		Thread.sleep(500);
		// Allows a 4-pixel slack over one 4-pixel step per 50 ms: after 510 ms, steps is 12, so x
		// must be at least 100; a second moving thread would go about twice as far.
		long steps = (System.currentTimeMillis() - begin) / 50 + 2;
		assertTrue(148 - bullets.getX() <= steps * 4);
		waitFor(() -> !bullets.life);

		// With the brick above the base cleared, one hit on the base ends the game: mNum drops
		// straight to 0.
		tile.setCell(12, 23, 0);
		fire(bullets, 68, 100, 3, 4, 1);
		assertEquals(0, TankCanvas.mNum);
	}

	@Test
	public void playersBulletRemovesAnEnemyAndBringsAnother() {
		newGame();
		pause();
		ETankSprite enemy = TankCanvas.eTank[1];
		// A hit takes eNum from 10 to 9, which is still at least 3, so slot 1 gets a new tank at x
		// 72.
		enemy.setPosition(100, 122);
		fire(TankCanvas.mTank.bullets, 48, 122, 2, 4, 1);
		assertFalse(enemy.elife);
		assertFalse(shown(enemy));
		assertEquals(9, TankCanvas.eNum);
		ETankSprite next = TankCanvas.eTank[1];
		assertNotSame(enemy, next);
		assertTrue(next.elife);
		assertTrue(shown(next));
		assertEquals(72, next.getX());
		pause();
	}

	@Test
	public void enemyBulletHitsThePlayerOrVanishesWithThePlayersBullet() {
		newGame();
		pause();
		MTankSprite old = TankCanvas.mTank;
		BulletsSprite enemyBullets = TankCanvas.eTank[0].bullets;
		// An enemy bullet falling onto the tank at (48, 145) costs one life and places a new tank
		// at the start.
		fire(enemyBullets, 48, 100, 3, 2, 0);
		assertEquals(2, TankCanvas.mNum);
		assertFalse(shown(old));
		assertNotSame(old, TankCanvas.mTank);
		assertTrue(shown(TankCanvas.mTank));
		assertEquals(145, TankCanvas.mTank.getY());

		BulletsSprite mine = TankCanvas.mTank.bullets;
		// With step 0 the player's bullet stays put; the enemy bullet meets it, both end, and no
		// life is lost.
		mine.start(96, 120, 1, 0, 1);
		fire(enemyBullets, 96, 100, 3, 1, 0);
		waitFor(() -> !mine.life);
		assertFalse(mine.isVisible());
		assertEquals(2, TankCanvas.mNum);
	}

	static Rec record() {
		Rec rec = new Rec("", Integer.MAX_VALUE);
		rec.read();
		return rec;
	}

	/** Plays a new game until it is won (every enemy destroyed) or lost, and waits for its end. */
	static TankCanvas endGame(boolean win) {
		// Setting a counter directly fails the loop's condition on the next frame.
		TankCanvas canvas = newGame();
		if (win)
			TankCanvas.eNum = 0;
		else
			TankCanvas.mNum = 0;
		waitFor(() -> !canvas.running);
		return canvas;
	}

	static void winAndEnterName(String name) {
		TankCanvas canvas = endGame(true);
		Display display = Display.getDisplay(midlet);
		waitFor(() -> display.getCurrent() instanceof TextBox);
		TextBox box = (TextBox) display.getCurrent();
		box.setString(name);
		// Calls commandAction directly instead of pressing OK in the emulator.
		canvas.commandAction(new Command("OK", Command.OK, 1), box);
		waitFor(() -> display.getCurrent() == canvas);
		Rec rec = record();
		assertEquals(name, rec.str);
		assertEquals(canvas.seconds, rec.time);
	}

	static void assertNoNameAsked() throws InterruptedException {
		// The half second gives the game thread time to show a name box, if it was going to.
		Thread.sleep(500);
		assertFalse(Display.getDisplay(midlet).getCurrent() instanceof TextBox);
	}

	@Test
	public void lossEndsTheGameAndKeepsTheRecord() throws Exception {
		new Rec("Ann", 50).save();
		endGame(false);
		for (int i = 0; i < 3; i++)
			assertFalse(TankCanvas.eTank[i].elife);
		assertNoNameAsked();
		assertEquals("Ann", record().str);
		assertEquals(50, record().time);
	}

	@Test
	public void fasterWinAsksTheNameAndKeepsOneRecord() throws Exception {
		try {
			// With the store deleted, the first win beats the missing record.
			RecordStore.deleteRecordStore("timeRMS");
		} catch (RecordStoreNotFoundException e) {
		}
		winAndEnterName("Bob");
		// 1000 s is slow enough that Cy's win beats it, and the store still holds one record
		// afterwards.
		new Rec("Bob", 1000).save();
		winAndEnterName("Cy");
		RecordStore store = RecordStore.openRecordStore("timeRMS", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void slowerWinKeepsTheRecord() throws Exception {
		// A record of 0 s can't be beaten under the strict comparison, so no name is asked.
		new Rec("Dee", 0).save();
		endGame(true);
		assertNoNameAsked();
		assertEquals("Dee", record().str);
		assertEquals(0, record().time);
	}
}
