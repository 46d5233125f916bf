/*
 * Drives an enemy tank on its own thread in 100 ms steps. forward moves it and sets touch on
 * reaching the map edge, a wall, TankCanvas.mTank or another enemy ahead. undo then steps back and
 * picks a new direction, and startfire may shoot. touch is set during forward and cleared by undo,
 * so each step must call them in that order.
 */
import javax.microedition.lcdui.Image;

public class ETankSprite extends TankSprite implements Runnable//敌方坦克
{

	private boolean touch = false;

	//是否活动状态
	public boolean elife = false;

	public boolean eWithm = false;//识别与我方坦克的碰撞

	//行进速度
	private int estep;

	//行进的方向
	private int edirect;

	//行进方向序列
	int[] dire = { 1, 2, 3, 4, 3, 3 };

	public ETankSprite(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);//处理image图像
		edirect = 3;//方向向下
		this.setTransform(kTransformLookup[edirect - 1]);//根据方向设置图像
		estep = 1;
		// The 11x11 collision box matches the 11 pixels that fineMove subtracts from the map size.
		this.defineCollisionRectangle(0, 0, 11, 11);
	}

	//线程开始方法
	public void start()//开始线程
	{
		elife = true;
		Thread run = new Thread(this);
		run.start();//开始    线程    运行
	}

	public void run()//线程主体
	{
		while (elife) {
			long startTime = System.currentTimeMillis();
			this.forward(edirect, estep);
			this.undo();
			// 根据当前的时间生成子弹
			long nowTime = System.currentTimeMillis();
			// Firing on even clock values shoots on about half the steps, and start ignores the
			// call while the previous bullet is still alive.
			if (nowTime % 2 == 0) //时间为偶数时才产生子弹
			{
				this.startfire();
			}
			long endTime = System.currentTimeMillis() - startTime;
			if (endTime > 100)
				endTime = 100;
			try {
				Thread.sleep(100 - endTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!elife)
			Thread.yield();
	}

	/*
	 * 实现坦克的移动 
	 */ 
	public void forward(int dire, int step) {
		this.setTransform(kTransformLookup[dire - 1]);
		switch (dire) {
		case 1: //向上
			fineMove(0, 0 - step);
			break;
		case 2: //向右
			fineMove(step, 0);
			break;
		case 3: //向下
			fineMove(0, step);
			break;
		case 4: //向左
			fineMove(0 - step, 0);
			break;
		}

		if (this.collidesWith(TankCanvas.tile, false))//碰撞 墙壁
		{
			touch = true;
		}
		
		//实现与我方坦克的碰撞
		if( this.collidesWith(TankCanvas.mTank, false) && TankCanvas.mTank.mWithe == false)
		{
		    TankCanvas.mTank.mWithe = true;
		    this.eWithm = true;
		    touch = true;
		}
		//实现坦克与坦克之间的碰撞
		for (int i = 0; i < 3; i++) 
		{
			if ((TankCanvas.eTank[i] != null)
					&& (TankCanvas.eTank[i] != this)
					&& this.collidesWith(TankCanvas.eTank[i], false))
			{
				int x1 = this.getRefPixelX();
				int y1 = this.getRefPixelY();
				int x2 = TankCanvas.eTank[i].getRefPixelX();
				int y2 = TankCanvas.eTank[i].getRefPixelY();

				// Another enemy blocks only when its centre lies ahead in the direction of travel,
				// so two overlapping tanks can still move apart.
				if (dire == 1 && y2 < y1) //原来的方向向上，现在与别的坦克发生碰撞
					touch = true;
				if (dire == 2 && x2 > x1) //原来的方向向右，现在与别的坦克发生碰撞
					touch = true;
				if (dire == 3 && y2 > y1) //原来的方向向下，现在与别的坦克发生碰撞
					touch = true;
				if (dire == 4 && x2 < x1) //原来的方向向左，现在与别的坦克发生碰撞
					touch = true;
			}
		}

	}

	/*
	 * 实现坦克发射子弹的方法，子弹同样使用Sprite
	 */ 
	private void startfire() {
		if (this != null) {
			// The bullet moves estep + 1 = 2 pixels per step and carries user 0, so it can hit
			// TankCanvas.mTank.
			bullets.start(this.getX(), this.getY(), edirect, estep + 1, 0);

		}
	}

	/*
	 * 	坦克自己改变方向
	 */ 
	public void undo ()//坦克碰撞的处理
	{
		if (touch) 
		{ 
		    //移动方向的反向运动
			forward(edirect, 0 - estep);
			long tempTime = System.currentTimeMillis();
			// Three of the six entries are 3, so after a blocked move the new direction is down
			// half the time.
			edirect = dire[(int) (tempTime % 6)]; 
		}
		else if(System.currentTimeMillis() % 20 > 18)
		{
			long tempTime = System.currentTimeMillis();
			edirect = dire[(int) (tempTime % 6)]; 
		}
		touch = false;
		if(TankCanvas.mTank.mWithe && this.eWithm)
		{
		    TankCanvas.mTank.mWithe = false;
		    this.eWithm = false;
		}
	}

	/*
	 * 坦克的移动，超出地图边界时标记为碰撞
	 */
	public void fineMove(int dx, int dy)//精细的移动 
	{
		int tempX = this.getX();
		int tempY = this.getY();
		tempX += dx;
		tempY += dy;
		if (tempY < 0 || tempY > TankCanvas.tile.getHeight() - 11) {
			touch = true;
		}
		if (tempX < 0 || tempX > TankCanvas.tile.getWidth() - 11) {
			touch = true;
		}

		this.setPosition(tempX, tempY);
	}

}
