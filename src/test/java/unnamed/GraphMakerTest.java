/*
 * JUnit tests that start the calculator MIDlet once for the whole class in a headless
 * MicroEmulator. They drive it by calling keyPressed and keyReleased on its canvas, then check the
 * fields of Main.instance and the pixels painted into an off-screen image. All tests share that
 * one running MIDlet, so each one begins by returning to the menu with choose, and some leave
 * settings that later ones expect, such as a wide interval. The last test writes image resources
 * next to the test classes and reads frames back through ImageResource.
 */
package unnamed;

import static org.junit.Assert.*;

import Calvetor.Main;
import Calvetor.Operator;
import Calvetor.Operand;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the MIDlet in MicroEmulator (headless, in-process), presses keys through its canvas and
 * reads the painted pixels.
 */
public class GraphMakerTest{
    /**
     * The same codes as Main's soft keys, arrows and select; the colours are those of the first
     * and second graph.
     */
    static final int OK=-6, CANCEL=-7, DOWN=-2, UP=-1, SELECT=-5, RED=0xFF0000, BLUE=0x0000FF;
    static int width, height, fh;

    @BeforeClass
    public static void startMidlet() throws Exception{
        // Runs the MIDlet in-process with the record store in memory, so no settings exist from
        // earlier runs.
        org.microemu.app.Headless.main(new String[]{"--rms","memory","--appclassloader","system","Calvetor.Main"});
        waitForCanvas();
        width=canvas().getWidth();
        height=canvas().getHeight();
        fh=Font.getDefaultFont().getHeight();
        //nothing saved yet: the defaults stay
        assertEquals(20,Main.instance.xScale);
    }
    static void waitForCanvas() throws InterruptedException{
        // Polls for at most 200 × 50 ms = 10 s until startApp has set the instance and shown its
        // canvas.
        for(int i=0;i<200&&(Main.instance==null||canvas()==null);i++) Thread.sleep(50);
    }
    static FullScreenCanvas canvas(){
        // The canvas is a FullScreenCanvas because com.nokia.mid.ui.FullCanvas is on the test
        // classpath.
        return (FullScreenCanvas)Display.getDisplay(Main.instance).getCurrent();
    }
    static void press(int... keys){
        for(int k:keys){
            FullScreenCanvas c=canvas();
            c.keyPressed(k);
            // Releasing at once clears Main's move direction, so a graph move key gives a single
            // step of speed pixels.
            c.keyReleased(k);
        }
    }
    static void type(String keys){
        // Each character is passed as its key code, since Main compares codes with '0'..'9', '*'
        // and '#'.
        for(int i=0;i<keys.length();i++) press(keys.charAt(i));
    }
    static int[] shot(){
        Image img=Image.createImage(width,height);
        // Paints the current screen into an image of the canvas size instead of reading the
        // display.
        canvas().paint(img.getGraphics());
        int[] px=new int[width*height];
        img.getRGB(px,0,width,0,0,width,height);
        // Drops alpha so pixels compare with plain 0xRRGGBB colours.
        for(int i=0;i<px.length;i++) px[i]&=0xFFFFFF;
        return px;
    }
    static boolean rowHas(int[] px,int y0,int y1,int color){
        // Covers rows y0 up to, but not including, y1.
        for(int i=y0*width;i<y1*width;i++) if(px[i]==color) return true;
        return false;
    }
    static boolean ink(int[] px,int y0,int y1){
        for(int i=y0*width;i<y1*width;i++) if(px[i]!=0xFFFFFF) return true;
        return false;
    }
    static int selected(){
        int[] px=shot();
        int sel=0;
        while(px[(sel*fh+1)*width+1]!=BLUE) sel++;
        return sel;
    }
    /** Back to the menu from any screen, then chooses the item. */
    static void choose(int item){
        // Three cancels reach the menu from any screen: the error note needs two, first to the
        // editor and then to the menu, and on the menu a cancel does nothing.
        press(CANCEL,CANCEL,CANCEL);
        // Steps down through the nine items, wrapping after the last.
        for(int sel=selected();sel!=item;sel=(sel+1)%9) press(DOWN);
        press(SELECT);
    }
    /** Deletes the editor's text. */
    static void clear(){
        // '#' deletes one character and does nothing on empty text, so this clears up to 20
        // characters.
        for(int i=0;i<20;i++) press('#');
    }
    static void enter(int item,String keys){
        choose(item);
        clear();
        type(keys);
        press(OK);
    }

    @Test
    public void menuMovesAndChooses(){
        choose(0);
        press(CANCEL,DOWN,DOWN);
        // Returning to the menu keeps the last chosen item, 0 here, so the count starts from it.
        assertEquals(2,selected());
        press('8','2','2',UP);
        assertEquals(0,selected());
        press(UP);
        // UP from the first item wraps to the last, number 8.
        assertEquals(8,selected());
        press('8',SELECT);
        // Black at mid-width near the top is the vertical axis, drawn at width/2 while
        // unitPosition is 0.
        assertEquals(0,shot()[3*width+width/2]);
    }

    @Test
    public void settingsSavedByKonecComeBackAtNextStart() throws Exception{
        // '8' pressed three times quickly gives 's', then '*' adds 'x', so equation 0 becomes sx.
        enter(1,"888*");
        Main m=Main.instance;
        m.xScale=25;
        m.unitPosition=10;
        m.secondGraph=0;
        // Item 8 saves the settings and ends the MIDlet.
        choose(8);
        Main next=new Main();
        // A new instance on the same in-memory store loads what was saved; its startApp also
        // replaces Main.instance.
        next.startApp();
        waitForCanvas();
        assertEquals("sx",next.equations[0]);
        assertEquals(25,next.xScale);
        assertEquals(10,next.unitPosition);
        assertEquals(1,next.firstGraph);
        assertEquals(0,next.secondGraph);
        choose(0);
        assertTrue(rowHas(shot(),0,height,RED));
    }

    @Test
    public void editorStoresOnlyGoodEquations() throws Exception{
        choose(2);
        clear();
        // '2','2' makes '-', '*' adds 'x', and '9','9' makes '^'; after the pause '2' adds '2',
        // '3' adds '3' and '#' removes it, leaving -x^2.
        type("22*99");
        Thread.sleep(1100);
        type("23#");
        press(OK);
        assertEquals("-x^2",Main.instance.equations[1]);
        // Empty text and 'x)' are refused, and equation 1 keeps its old value.
        enter(2,"");
        assertEquals("-x^2",Main.instance.equations[1]);
        enter(2,"*66");
        assertEquals("-x^2",Main.instance.equations[1]);
        // The error screen shows no graph.
        assertFalse(rowHas(shot(),0,height,BLUE));
        //a key leaves the message, back to the editor with its text
        press('5','#',OK);
        assertEquals("x",Main.instance.equations[1]);
        choose(2);
        // Cancel leaves the editor without storing the shortened text.
        press('#',CANCEL);
        assertEquals("x",Main.instance.equations[1]);
    }

    @Test
    public void parserRulesAndUndefinedValues(){
        Main m=Main.instance;
        String[] equations={"1+2*3","8-2-1","10/4","2^3^2","-x^2","2^-1","|x-5|","@x","sx","c(x^2-1)","L(e^x)","3^x","x^3","e^x","P*1.5","(x+1)*.5"};
        double[] at2={7,5,2.5,512,-4,0.5,3,Math.sqrt(2),Math.sin(2),Math.cos(3),2,9,8,Math.exp(2),Math.PI*1.5,1.5};
        // Each case is checked at x = 2 against its expected value within 1e-9.
        for(int i=0;i<equations.length;i++) assertEquals(equations[i],at2[i],m.evaluate(m.parse(equations[i]),2),1e-9);
        assertTrue(Double.isNaN(m.evaluate(m.parse("@x"),-1)));
        assertTrue(Double.isNaN(m.evaluate(m.parse("Lx"),-1)));
        assertTrue(Double.isInfinite(m.evaluate(m.parse("Lx"),0)));
        assertTrue(Double.isInfinite(m.evaluate(m.parse("1/x"),0)));
        // Missing operands or closers, implicit multiplication, a bad number and leftover input
        // all give null.
        String[] bad={"","(x","x)","1+","|x","2x","1..2","*x","s","x|"};
        for(int i=0;i<bad.length;i++) assertNull(bad[i],m.parse(bad[i]));
        // Postfix order: x, the constant 2, then the minus operator.
        Vector tokens=m.parse("x-2");
        assertTrue(((Operand)tokens.elementAt(0)).booleanValue);
        assertEquals(2.0,Double.longBitsToDouble(((Operand)tokens.elementAt(1)).longValue),0);
        assertEquals(2,((Operator)tokens.elementAt(2)).type);
        assertEquals('-',((Operator)tokens.elementAt(2)).op);
    }

    @Test
    public void graphDrawsMovesAndChoosesGraphs() throws Exception{
        Main m=Main.instance;
        // Equation 1 becomes @x from '8','8' and '*', and equation 0 becomes x; '0' then resets
        // the view and '#' shows both graphs.
        enter(2,"88*");
        enter(1,"*");
        m.xScale=20;
        press('0','#');
        int ox=width/2, oy=height/2;
        int[] px=shot();
        // At 20 pixels per unit, red y = x passes (3,3), 60 pixels right of and above the origin,
        // and blue @x passes (4,2).
        assertEquals(RED,px[(oy-60)*width+ox+60]);
        assertEquals(BLUE,px[(oy-40)*width+ox+80]);
        // A unit tick on the x axis, which reaches 2 pixels below the axis.
        assertEquals(0,px[(oy+2)*width+ox+20]);
        // Left of the origin @x is undefined, so no blue appears there.
        for(int y=0;y<height;y++) for(int x=0;x<ox-1;x++) assertNotEquals(BLUE,px[y*width+x]);
        press('*');
        assertFalse(rowHas(shot(),0,height,BLUE));
        press('#');
        assertTrue(rowHas(shot(),0,height,BLUE));
        press('6');
        int step=m.unitPosition;
        assertTrue(step>0);
        // The view moved right by step pixels, so the red point moved left by the same amount.
        assertEquals(RED,shot()[(oy-60)*width+ox+60-step]);
        press('3','6');
        // '3' doubles the speed, so one more '6' adds two steps.
        assertEquals(3*step,m.unitPosition);
        press('1','8','0','9');
        // '1' halves the speed back, '8' moves vertically, '0' resets and '9' jumps one screen
        // width.
        assertEquals(width,m.unitPosition);
        press('7');
        assertEquals(0,m.unitPosition);
        canvas().keyPressed('4');
        // Held for 700 ms: the immediate step, plus repeats after 300 ms and then every 50 ms.
        Thread.sleep(700);
        canvas().keyReleased('4');
        int held=m.unitPosition;
        assertTrue(held<-step);
        Thread.sleep(300);
        // After release the view no longer moves.
        assertEquals(held,m.unitPosition);
        press(OK);
        // Returning to the menu shows the last chosen item, 1.
        assertEquals(1,selected());
    }

    @Test
    public void zoomAndIntervalTakeOnlyValidValues() throws Exception{
        Main m=Main.instance;
        // Item 3 edits the zoom; 0 is then refused and 40 stays.
        enter(3,"40");
        assertEquals(40,m.xScale);
        enter(3,"0");
        assertEquals(40,m.xScale);
        // Item 4 takes the lower bound first: '2','2','5' types -5, then the upper bound is 5. At
        // 40 pixels per unit the view is clamped to ±200.
        enter(4,"225");
        clear();
        press('5',OK,'9','9');
        assertEquals(200,m.unitPosition);
        press('7','7','7');
        assertEquals(-200,m.unitPosition);
        // Lower 5 with upper 1 is refused, so the view is still clamped at 200.
        enter(4,"5");
        clear();
        press('1',OK);
        choose(0);
        press('9','9','9');
        assertEquals(200,m.unitPosition);
        //back to a range wider than the screen for the other tests
        enter(4,"229");
        clear();
        press('9',OK);
    }

    @Test
    public void pagesScrollAndAboutShowsImage(){
        choose(5);
        int[] first=shot();
        // A help page shows text in its first two rows.
        assertTrue(ink(first,0,fh));
        assertTrue(ink(first,fh,2*fh));
        press(DOWN);
        // Scrolling down one line changes the picture, and scrolling back up restores it exactly.
        assertFalse(java.util.Arrays.equals(first,shot()));
        press('2');
        assertArrayEquals(first,shot());
        press(OK);
        assertEquals(5,selected());
        choose(7);
        // The credits page loads a 48 by 48 image; the test expects no ink in its rows and text
        // right below it.
        assertEquals(48,ImageResource.imageWidth);
        assertEquals(48,ImageResource.imageHeight);
        int[] about=shot();
        assertFalse(ink(about,0,48));
        assertTrue(ink(about,48,48+fh));
    }

    @Test
    public void getFrameFindsEachPackedFrame() throws Exception{
        ByteArrayOutputStream data=new ByteArrayOutputStream();
        // Packs two PNG frames, 3x2 and 5x4, one after the other.
        for(int w=3;w<=5;w+=2){
            data.write(33);
            ImageIO.write(new BufferedImage(w,w-1,BufferedImage.TYPE_INT_RGB),"png",data);
        }
        writeResource("two.dat",data.toByteArray());
        ImageResource.setOwner(GraphMakerTest.class);
        // Frame 1 is the second one, 5 pixels wide; loadImage of frame 0 then reports the first
        // frame's size.
        assertEquals(5,ImageResource.getFrame("/two.dat",1,null).getWidth());
        ImageResource.loadImage("/two.dat",0);
        assertEquals(3,ImageResource.imageWidth);
        assertEquals(2,ImageResource.imageHeight);
        //an overlay of 256 bytes or more: the image keeps its first 33 bytes, the overlay holds the rest
        BufferedImage noise=new BufferedImage(16,16,BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same random pixels, and so the same PNG, on every run.
        java.util.Random random=new java.util.Random(1);
        for(int i=0;i<256;i++) noise.setRGB(i%16,i/16,random.nextInt());
        ByteArrayOutputStream png=new ByteArrayOutputStream();
        ImageIO.write(noise,"png",png);
        byte[] bytes=png.toByteArray();
        data.reset();
        data.write(33);
        data.write(bytes,0,33);
        writeResource("one.dat",data.toByteArray());
        writeResource("rest.dat",java.util.Arrays.copyOfRange(bytes,33,bytes.length));
        int[] px=new int[256];
        // Frame 0 read with rest.dat as overlay must match the noise image pixel for pixel.
        ImageResource.getFrame("/one.dat",0,"/rest.dat").getRGB(px,0,16,0,0,16,16);
        for(int i=0;i<256;i++) assertEquals(noise.getRGB(i%16,i/16)&0xFFFFFF,px[i]&0xFFFFFF);
        //another name is read anew
        ImageResource.loadImage("/about.dat",0);
        assertEquals(48,ImageResource.imageWidth);
    }
    static void writeResource(String name,byte[] bytes) throws Exception{
        // Writes into the root of the test classes, so the file is found as the resource '/' plus
        // name.
        FileOutputStream out=new FileOutputStream(new File(new File(GraphMakerTest.class.getResource("/").toURI()),name));
        // Prefixes a two-byte big-endian length; write keeps only the low 8 bits of each value.
        out.write(bytes.length>>8);
        out.write(bytes.length);
        out.write(bytes);
        out.close();
    }
}
