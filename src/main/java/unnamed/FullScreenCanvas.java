/*
 * Nokia full-screen canvas that gives its size to the shared Main instance and passes painting and
 * key presses and releases to it, so Main.instance must exist before construction.
 */
package unnamed;

import Calvetor.Main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class FullScreenCanvas extends FullCanvas{
  private Main app;
  public FullScreenCanvas(){
    app = Main.instance;
    app.setScreenSize(getWidth(),getHeight());
  }
  public void paint(Graphics g){
    app.paint(g);
  }
  public void keyPressed(int keyCode){ app.keyPressed(keyCode);
  }
  protected void keyReleased(int keyCode){ app.keyReleased(keyCode);
  }
}
