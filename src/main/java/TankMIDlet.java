/*
 * Shows two logo alerts for two seconds each, then creates the game canvas once and stops it on
 * pause or destroy.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 启动程序，进行相应的显示
 */
public class TankMIDlet extends MIDlet {

	TankCanvas tankCanvas;  

	public void startApp() {//启动
		// If logo1 fails to load, logo2 is not tried, and both alerts show no image.
		Image image = null;
		Image image1 = null;

		try
		{
			//读取相应的资源
			image=Image.createImage("/logo1.png");
			image1=Image.createImage("/logo2.png");
		}
		catch(IOException ie)
		{  
		}
		//开始显示
		Alert alert= new Alert(null,null,image, AlertType.INFO);
		alert.setTimeout(2000);
		Display.getDisplay(this).setCurrent(alert);
		try
		{
			// Sleeping for the length of the alert timeout keeps the second alert from replacing
			// the first early.
			Thread.sleep(2000);
		}
		catch(InterruptedException ie)
		{}

		//显示第二张图片
		alert= new Alert(null,null,image1, AlertType.INFO);
		alert.setTimeout(2000);
		Display.getDisplay(this).setCurrent(alert);
		try
		{
			Thread.sleep(2000);
		}
		catch(InterruptedException ie)
		{}

		//进入另外一个Canvas，不在本Canvas中进行
		if (tankCanvas == null)
			tankCanvas = new TankCanvas(this);
	}

	public void pauseApp() {//停止程序
		if (tankCanvas != null)
			tankCanvas.stop();
	}

	public void destroyApp(boolean unconditional) {//销毁程序
		if (tankCanvas != null)
			tankCanvas.stop();
	}
}
