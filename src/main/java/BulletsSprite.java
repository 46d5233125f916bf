/*
 * Moves a 3x3 bullet on its own thread in 50 ms steps and settles what it hits. start puts it at a
 * tank's centre and starts the thread. Each step, forward moves it through fineMove, which ends it
 * at the map edge, and undo then checks tiles, tanks and bullets. Clearing life on any of these
 * paths stops the loop. user decides which tanks it can hit: 0 hits TankCanvas.mTank and 1 hits
 * enemy tanks.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * 子弹Sprite
 */
public class BulletsSprite extends Sprite implements Runnable//子弹Sprite类
{
	//子弹状态
	public boolean life = false;
	//子弹的方向和速度
	private int fx, sd;
	public int user;
	int row;
	int column;
	Sprite sprite;
	//正在移动子弹的线程
	private Thread thread;

	public BulletsSprite(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	/*
	 * 获取坦克所在的位置 左上角 ，可移动的方向
	 */ 
	public void start(int x, int y, int fx, int sd, int user) {//开始线程
		// A live bullet ignores new starts, and the thread of an ended bullet stops once a new one
		// starts, so each tank has at most one bullet and one thread moving it at a time.
		if (!life) {
			// The offset of 4 centres the 3x3 bullet on an 11x11 tank: 4 + 3 + 4 = 11.
			setPosition(x + 4, y + 4);
			//取坦克中间位置
			this.fx = fx;
			this.sd = sd;
			this.user = user;
			life = true;
			setVisible(life);
			thread = new Thread(this);
			thread.start();
		}
	}

	public void run() {//线程主体
		// The thread check ends a loop left over from an earlier shot once start has replaced
		// thread.
		while (life && thread == Thread.currentThread()) {
			long startTime = System.currentTimeMillis();
			forward(fx, sd);
			undo();
			long endTime = System.currentTimeMillis() - startTime;
			// Capping the elapsed time at 50 keeps the sleep from going negative, so a step that
			// took 20 ms sleeps 30 ms.
			if (endTime > 50)
				endTime = 50;
			try {
				Thread.sleep(50 - endTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!life)
			Thread.yield();
	}

	/*
	 * 按方向进行移动
	 */ 
	public void forward(int dire, int step)//简易路径规则   1->上2->右3->下4->左 
	{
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
	}

	public void resolve(int x, int y) {  

		// Cells 0, 1 and 2 let the bullet pass, and cell 5 is cleared to 0. Cell 6 and any other
		// value end the bullet, and an unlisted value also sets TankCanvas.mNum to zero.
		switch (TankCanvas.tile.getCell(x, y)) {
		case 0: //空白背景
		    break;
		case 5: //可被击毁的方块
			TankCanvas.tile.setCell(x, y, 0);
			this.setVisible(false);
			life = false;
			break;
		case 6: //阻挡子弹的方块
			this.setVisible(false);
			life = false;
			break;
		case 1:
			break;
		case 2:

			break;
		default:
			this.setVisible(false);
			life = false;
			TankCanvas.mNum = 0;
			break;

		}

	}

	/*
	 * 子弹碰撞物体的处理
	 */ 
	public void undo()//重置路径
	{
		if (this.collidesWith(TankCanvas.tile, true)) {
			//检查子弹四个角所在的格子
			//子弹的左上角
			row = this.getY() / 6;
			column = this.getX() / 6;
			resolve(column, row);
			//子弹的左下角
			row = (this.getY() + 2) / 6;
			column = this.getX() / 6;
			 resolve(column, row);
			//子弹的右上角
			row = this.getY() / 6;
			column = (this.getX() + 2) / 6;
			 resolve(column, row);
			//子弹的右下角
			row = (this.getY() + 2) / 6;
			column = (this.getX() + 2) / 6;
			resolve(column, row);
			
		} 
		
		else if (this.collidesWith(TankCanvas.mTank, true) && this.user == 0) {
			TankCanvas.mTank.setVisible(false);
			TankCanvas.layerManager.remove(TankCanvas.mTank);
			//将我的坦克数目减一
			TankCanvas.mNum--;
			this.setVisible(false);
			life = false;
			TankCanvas.createMTank(); 

		} else if (this.collidesWith(TankCanvas.mTank.bullets, true)
				&& this.user == 0) {
			this.setVisible(false);
			life = false;
			TankCanvas.mTank.bullets.setVisible(false);
			TankCanvas.mTank.bullets.life = false;

		} 
		
		else 
		{
			//检测是否打中了敌方坦克
			for (int i = 0; i < 3; i++) 
			{
				// Only a bullet with user 1 hits enemy tanks, and each tank it hits is removed and
				// replaced through createETank.
				if (TankCanvas.eTank[i] != null&& this.collidesWith(TankCanvas.eTank[i], true)  && this.user == 1) 
				{
					TankCanvas.eTank[i].elife = false;
					TankCanvas.eTank[i].setVisible(false);
					TankCanvas.layerManager.remove(TankCanvas.eTank[i]);
					this.setVisible(false);
					life = false;
					TankCanvas.eNum--;
					TankCanvas.createETank();
				}
			}
		}
	}

	/*
	 * 子弹的移动，超出地图边界则消失
	 */ 
	private void fineMove(int dx, int dy) {
		int tempX = this.getX();
		int tempY = this.getY();
		tempX += dx;
		tempY += dy;
		// The limits are the map size less the bullet's 3 pixels, so on a map 180 pixels wide x
		// may reach 177.
		if (tempY < 0 || tempY > TankCanvas.tile.getHeight() - 3) {
			this.setVisible(false);
			life = false;
		}
		if (tempX < 0 || tempX > TankCanvas.tile.getWidth() - 3) {
			this.setVisible(false);
			life = false;
		}
		if (life)
			this.setPosition(tempX, tempY);
	}

}
