/*
 * Builds and runs one game of tanks: it loads the images, fills a 26x26 tiled layer from map, puts
 * the player's tank and up to three enemies into a LayerManager, shows itself and starts a thread
 * on run(). Each frame, run reads the keys, moves or fires the player's tank and repaints, until
 * stop clears running or mNum or eNum reaches zero. After a win it reads the stored Rec and, for a
 * faster time, asks for a name in a TextBox whose OK comes back through commandAction. The game
 * state is static, and each new TankCanvas resets it, so only one game exists at a time.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The game screen: the map, the tanks and the game loop on its own thread, then the end of the
 * game with the best record.
 */
public class TankCanvas extends GameCanvas implements Runnable, CommandListener
{
	//地图，6x6像素的格子
	static TiledLayer tile;
	/**
	 * Layers inserted at index 0 are drawn on top, so tanks and bullets cover the map, which is
	 * appended first.
	 */
	static LayerManager layerManager;
	/**
	 * createMTank replaces this sprite for each new life, so run reads it again every frame.
	 */
	static MTankSprite mTank;
	/**
	 * One slot per spawn column; a slot still holds its last tank after that tank dies, with elife
	 * false.
	 */
	static ETankSprite[] eTank;
	//我方剩余坦克数，敌方剩余要消灭的坦克数
	static int mNum;
	/**
	 * createETank keeps at most this many alive, so once it falls below 3, fewer slots are
	 * refilled.
	 */
	static int eNum;

	/**
	 * Each side's image is shared by all of its tanks and is reloaded for each new game.
	 */
	static Image mImage;
	static Image eImage;
	//游戏循环是否在运行
	boolean running;
	Display display;
	//游戏用时（秒），是否胜利，最好纪录
	int seconds;
	boolean win;
	Rec rec;

	/**
	 * The map, 26x26 cells as BulletsSprite.resolve reads them: 0 empty, 1 and 2 let bullets over
	 * them, 3 the base, 5 brick, 6 steel.
	 */
	static final int[] map = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		5, 5, 0, 0, 1, 1, 1, 1, 0, 0, 6, 6, 6, 6, 6, 6, 0, 0, 2, 2, 2, 2, 0, 0, 5, 5,
		5, 5, 0, 0, 1, 1, 1, 1, 0, 0, 6, 6, 6, 6, 6, 6, 0, 0, 2, 2, 2, 2, 0, 0, 5, 5,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0, 5, 5, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 3, 3, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 3, 3, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * The order matters: tile must exist before createMTank reads its height, and running must be
	 * true before the thread starts, or the loop ends at once.
	 */
	public TankCanvas(TankMIDlet midlet)
	{
		// true suppresses key events, so input comes only from getKeyStates in run.
		super(true);
		mNum = 3;
		eNum = 10;
		eTank = new ETankSprite[3];
		try
		{
			mImage = Image.createImage("/mtank.png");
			eImage = Image.createImage("/etank.png");
			// 26 cells of 6 pixels make a 156x156 field.
			tile = new TiledLayer(26, 26, Image.createImage("/tile.png"), 6, 6);
		}
		catch (IOException ie)
		{
			throw new RuntimeException(ie.toString());
		}
		// The map is row-major: index 662 gives column 12, row 25, one of the base cells.
		for (int i = 0; i < map.length; i++)
			tile.setCell(i % 26, i / 26, map[i]);
		layerManager = new LayerManager();
		layerManager.append(tile);
		createMTank();
		createETank();
		display = Display.getDisplay(midlet);
		display.setCurrent(this);
		running = true;
		new Thread(this).start();
	}

	/**
	 * A new player tank at its start beside the base, facing up.
	 */
	static void createMTank()
	{
		if (mNum > 0)
		{
			mTank = new MTankSprite(mImage, 11, 11);
			// y = 156 - 11 = 145, which puts the tank on the bottom edge.
			mTank.setPosition(48, tile.getHeight() - 11);
			// The bullets go in first, so the tank, inserted after them at index 0, is drawn over
			// them.
			layerManager.insert(mTank.bullets, 0);
			layerManager.insert(mTank, 0);
		}
	}

	/**
	 * Fills each free slot with an enemy at one of the three spawn points along the top, as long
	 * as fewer than eNum are on the field.
	 */
	static void createETank()
	{
		// The first loop counts living tanks; the second refills dead or empty slots until alive
		// reaches eNum. For example, with eNum 2 and only slot 0 alive, slot 1 is refilled and
		// slot 2 stays empty.
		int alive = 0;
		for (int i = 0; i < 3; i++)
			if (eTank[i] != null && eTank[i].elife)
				alive++;
		for (int i = 0; i < 3 && alive < eNum; i++)
		{
			if (eTank[i] == null || !eTank[i].elife)
			{
				ETankSprite e = new ETankSprite(eImage, 11, 11);
				// Spawn x is 0, 72 or 144; 144 + 11 still fits the 156-pixel width.
				e.setPosition(i * 72, 0);
				layerManager.insert(e.bullets, 0);
				layerManager.insert(e, 0);
				eTank[i] = e;
				e.start();
				alive++;
			}
		}
	}

	public void run()
	{
		Graphics g = getGraphics();
		long begin = System.currentTimeMillis();
		//我方坦克或基地全部失去、敌方坦克全部消灭时游戏结束
		while (running && mNum > 0 && eNum > 0)
		{
			long startTime = System.currentTimeMillis();
			seconds = (int) ((startTime - begin) / 1000);
			// A local copy keeps one tank for the whole frame, even if mTank is replaced
			// meanwhile.
			MTankSprite tank = mTank;
			int keys = getKeyStates();
			// The else-if chain moves in one direction per frame (1 up, 2 right, 3 down, 4 left),
			// 2 pixels at a time, with up taking priority.
			if ((keys & UP_PRESSED) != 0)
				tank.forward(1, 2);
			else if ((keys & RIGHT_PRESSED) != 0)
				tank.forward(2, 2);
			else if ((keys & DOWN_PRESSED) != 0)
				tank.forward(3, 2);
			else if ((keys & LEFT_PRESSED) != 0)
				tank.forward(4, 2);
			//子弹比坦克快，1表示我方的子弹
			if ((keys & FIRE_PRESSED) != 0)
				tank.bullets.start(tank.getX(), tank.getY(), tank.direction, 4, 1);

			// LayerManager paints only its layers, so the whole screen is cleared first.
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			layerManager.paint(g, 0, 0);
			g.setColor(0xffffff);
			// The status line sits just under the 156-pixel map.
			g.drawString("Tanks " + mNum + "  Enemies " + eNum + "  " + seconds + " s", 0, tile.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
			flushGraphics();

			// The frame time is capped so the sleep is never negative: a 20 ms frame sleeps 30 ms,
			// a 70 ms frame sleeps 0.
			long endTime = System.currentTimeMillis() - startTime;
			if (endTime > 50)
				endTime = 50;
			try
			{
				Thread.sleep(50 - endTime);
			}
			catch (InterruptedException e)
			{
			}
		}
		// A stop() from outside ends the game with no end screen and no record.
		if (!running)
			return;
		//胜利且快于纪录时输入名字
		win = mNum > 0;
		// showEnd treats a time left at MAX_VALUE as no record.
		rec = new Rec("", Integer.MAX_VALUE);
		rec.read();
		// The comparison is strict, so equalling the record asks for no name.
		if (win && seconds < rec.time)
		{
			TextBox box = new TextBox("Your name", "", 10, TextField.ANY);
			box.addCommand(new Command("OK", Command.OK, 1));
			box.setCommandListener(this);
			display.setCurrent(box);
		}
		// This draws on the canvas even while the TextBox is current; commandAction draws again
		// once the canvas is back.
		showEnd(g);
		stop();
	}

	/**
	 * The name is entered: saves the new record and shows it.
	 */
	public void commandAction(Command c, Displayable d)
	{
		// Any command from the box saves; d must be the TextBox.
		rec.str = ((TextBox) d).getString();
		rec.time = seconds;
		rec.save();
		display.setCurrent(this);
		showEnd(getGraphics());
	}

	void showEnd(Graphics g)
	{
		int x = getWidth() / 2;
		g.setColor(0x000000);
		g.fillRect(0, 40, getWidth(), 60);
		g.setColor(0xffffff);
		g.drawString(win ? "You Win" : "Game Over", x, 44, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Time " + seconds + " s", x, 62, Graphics.TOP | Graphics.HCENTER);
		g.drawString(rec.time == Integer.MAX_VALUE ? "No record" : "Record " + rec.str + " " + rec.time + " s", x, 80, Graphics.TOP | Graphics.HCENTER);
		flushGraphics();
	}

	/**
	 * Ends the game loop and the enemy tanks' threads.
	 */
	public void stop()
	{
		// The loop sees this at its next check, up to one frame later.
		running = false;
		for (int i = 0; i < 3; i++)
			if (eTank[i] != null)
				eTank[i].elife = false;
	}
}
