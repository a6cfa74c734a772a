/*
 * Plain menu entry with a code and label; the two-argument constructor leaves index at 0 and
 * enabled false.
 */
package unnamed;

public class MenuItem{
  public int code, index;
  public String label;
  public boolean selected, enabled;
  public MenuItem(int code, String txt){
    this.code = code; label = txt;
  }
  public MenuItem( int code, String txt, int index, boolean enabled){
    this.code = code; label = txt; this.index=index; this.enabled = enabled;
  }
}
