/*
 * Standard MIDP canvas that gives its size to the shared Main instance and passes painting and key
 * presses and releases to it, so Main.instance must exist before construction.
 */
package unnamed;

import Calvetor.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GraphCanvas extends Canvas{
  private Main app;
  public GraphCanvas(){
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
