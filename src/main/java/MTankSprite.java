import javax.microedition.lcdui.Image;

public class MTankSprite extends TankSprite//我方坦克
{  
	public MTankSprite(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	boolean mWithe = false;

	public void forward(int dire, int step)//坦克如何前进	1->上2->右3->下4->左 
	{
		this.setTransform(kTransformLookup[dire - 1]);//设置坦克方向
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
		// These are stored so undo can repeat the move with the opposite step.
		direction = dire;
		lastStep = step;

		// Only a step forward is checked: the step back in undo returns to where the tank stood,
		// and checking it again, where MicroEmulator's collisions are a pixel off, undoes without end.
		if (step > 0 && this.collidesWith(TankCanvas.tile, true)) {
			undo();
		}

		for (int i = 0; i < 3; i++) {
			// mWithe is set around undo so that the backward forward call, which runs this loop
			// again, does not undo a second time.
			if (TankCanvas.eTank[i] != null && this.collidesWith(TankCanvas.eTank[i], true) && mWithe == false) {
				mWithe = true;
				undo();
				mWithe = false;
			}
		}

	}

	public void undo()//撞墙返回运动    
	{
		forward(direction, 0 - lastStep);
	}

}
