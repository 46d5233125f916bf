import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TankSprite extends Sprite
{
	
    //用于表示当前坦克的方向
    int direction;
    //每次行进的步长
    int lastStep;

    //子弹的 Sprite对象
    public BulletsSprite bullets;
    /**
     * The index is direction minus one: 1 up, 2 right, 3 down, 4 left.
     */
    static final int kTransformLookup[] =//根据方向定义Sprite的方向
    {
        Sprite.TRANS_NONE,//0
        Sprite.TRANS_ROT90,//5
        Sprite.TRANS_ROT180,//3
        Sprite.TRANS_ROT270//6
    };
    
    public TankSprite(Image image, int frameWidth, int frameHeight)//构造 
    {  
        super(image, frameWidth, frameHeight);

        //设置参考点为 Sprite的中心
        this.defineReferencePixel(frameWidth / 2, frameHeight / 2);
             
        try
        {
        	// If the image fails to load, bullets stays null.
        	bullets = createBullets();//创建子弹
        	bullets.setVisible(false);//子弹不可见
        }
        catch(IOException ie)//IO错误 
        {
        	 
        }
        catch(Exception e)
        {
        }
         
        direction = 1;//向上

    }  
    /**
     * A turn keeps the tank where it stands. MicroEmulator's Sprite moves an 11x11 sprite by a
     * pixel on some turns, which can push the tank into a wall.
     */
    public void setTransform(int transform)
    {
        int x = this.getX();
        int y = this.getY();
        super.setTransform(transform);
        this.setPosition(x, y);
    }
    public BulletsSprite createBullets() throws IOException
    {
    	Image img = Image.createImage("/bullets.png");  
    	BulletsSprite bullets = new BulletsSprite(img, 3, 3);
    	return bullets;
    }
    //'精确' 的移动
    public void fineMove(int dx, int dy)
    {
 
        int tempX = this.getX();
        int tempY = this.getY();
        tempX += dx;
        tempY += dy;
        // 11 is the tank size. A step that would leave the map is undone only on that axis, and
        // movement on the other axis is kept.
        if(tempY < 0  || tempY > TankCanvas.tile.getHeight() - 11)
        {
        	tempY -= dy;
        }
        if(tempX < 0 || tempX > TankCanvas.tile.getWidth() - 11)
        {
        	
        	tempX -= dx;
        }
        this.setPosition(tempX, tempY);//设置坦克的位置
    }
}
