import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The game screen: the map, the tanks and the game loop on its own thread.
 */
public class TankCanvas extends GameCanvas implements Runnable
{
	//地图，6x6像素的格子
	static TiledLayer tile;
	static LayerManager layerManager;
	static MTankSprite mTank;
	static ETankSprite[] eTank;
	//我方剩余坦克数，敌方剩余要消灭的坦克数
	static int mNum;
	static int eNum;

	static Image mImage;
	static Image eImage;
	//游戏循环是否在运行
	boolean running;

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

	public TankCanvas(TankMIDlet midlet)
	{
		super(true);
		mNum = 3;
		eNum = 10;
		eTank = new ETankSprite[3];
		try
		{
			mImage = Image.createImage("/mtank.png");
			eImage = Image.createImage("/etank.png");
			tile = new TiledLayer(26, 26, Image.createImage("/tile.png"), 6, 6);
		}
		catch (IOException ie)
		{
			throw new RuntimeException(ie.toString());
		}
		for (int i = 0; i < map.length; i++)
			tile.setCell(i % 26, i / 26, map[i]);
		layerManager = new LayerManager();
		layerManager.append(tile);
		createMTank();
		createETank();
		Display.getDisplay(midlet).setCurrent(this);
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
			mTank.setPosition(48, tile.getHeight() - 11);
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
		int alive = 0;
		for (int i = 0; i < 3; i++)
			if (eTank[i] != null && eTank[i].elife)
				alive++;
		for (int i = 0; i < 3 && alive < eNum; i++)
		{
			if (eTank[i] == null || !eTank[i].elife)
			{
				ETankSprite e = new ETankSprite(eImage, 11, 11);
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
		while (running)
		{
			long startTime = System.currentTimeMillis();
			MTankSprite tank = mTank;
			int keys = getKeyStates();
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

			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			layerManager.paint(g, 0, 0);
			g.setColor(0xffffff);
			g.drawString("Tanks " + mNum + "  Enemies " + eNum, 0, tile.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
			flushGraphics();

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
	}

	/**
	 * Ends the game loop and the enemy tanks' threads.
	 */
	public void stop()
	{
		running = false;
		for (int i = 0; i < 3; i++)
			if (eTank[i] != null)
				eTank[i].elife = false;
	}
}
