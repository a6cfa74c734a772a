/*
 * A graphing calculator MIDlet: one canvas shows, depending on the value of screen, a menu, an
 * equation or number editor, the plotted graphs of two equations, scrollable text pages, an error
 * note or a busy note. Each key goes through keyPressed to the handler for the current screen,
 * which changes fields, and then the canvas is repainted through paint. Equations are parsed once,
 * at start or when accepted, into postfix token lists kept in parsed, and evaluate runs such a
 * list once per screen column. Holding a move key on the graph starts a thread that keeps stepping
 * the view until keyReleased clears the direction.
 */
package Calvetor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.FullScreenCanvas;
import unnamed.GraphCanvas;
import unnamed.ImageResource;
import unnamed.MenuItem;
import unnamed.SettingsStore;
import unnamed.Texts;

/**
 * The MIDlet: paints every screen (menu, editor, graph, text pages) on one canvas and handles its
 * keys.
 */
public class Main extends MIDlet implements Runnable{
    /**
     * Set by the first startApp of each new instance; the tests reach the running MIDlet through
     * it.
     */
    public static Main instance;
    /**
     * Source text of both equations; startApp parses them right after settings.load, and accept
     * replaces one only when it parses.
     */
    public String[] equations={"",""};
    /**
     * xScale is pixels per unit on both axes; unitPosition is the horizontal view offset in
     * pixels, kept by moveBy within lowerBound*xScale..upperBound*xScale; a graph is drawn only
     * while its flag is 1.
     */
    public int xScale=20, unitPosition=0, firstGraph=1, secondGraph=1;

    /**
     * Values of screen; any value not handled earlier in paint, here BUSY, shows busyText.
     */
    private static final int MENU=0, GRAPH=1, EDITOR=2, ERROR=3, PAGE=4, BUSY=5;
    /**
     * Key codes that keyPressed receives for the soft keys, arrows and select; digit keys arrive
     * as their characters.
     */
    private static final int SOFT_LEFT=-6, SOFT_RIGHT=-7, UP=-1, DOWN=-2, SELECT=-5;
    //znaky klaves pri zadavani rovnic, poradi jako v "0123456789*"
    private static final String[] KEY_CHARS={"0.","1+","2-","3*","4/","5(","6)","7|","8@sc","9^L","xeP"};
    private static final int[] COLORS={0xFF0000,0x0000FF};

    private Canvas canvas;
    private SettingsStore settings;
    private MenuItem[] menu;
    /**
     * Postfix token lists of the two equations, null when that equation does not parse; paintGraph
     * skips a null entry.
     */
    private Vector[] parsed=new Vector[2];
    private int width, height, screen, menuIndex;
    //editor: 0,1 rovnice, 2 rozliseni, 3 dolni mez, 4 horni mez
    private int editTarget, lastKey;
    private long lastKeyTime;
    private String editText, busyText;
    /**
     * newLower holds a typed lower bound until the upper one is accepted, so a refused pair leaves
     * both bounds unchanged.
     */
    private double lowerBound=-100, upperBound=100, newLower;
    //graf: svisla pozice, rychlost a smer posunu
    private int yPosition=0, speed=2, dx, dy;
    /**
     * True while a run thread is alive; read and written only under the Main lock.
     */
    private boolean moving;
    //stranky textu
    private Vector lines;
    private int pageTop;
    private Image aboutImage;
    //rozbor rovnice
    private String text;
    private int pos;
    private Vector out;

    public void startApp(){
        // Only the first call sets up; a later call after pauseApp just shows the same canvas
        // again.
        if(canvas==null){
            instance=this;
            settings=new SettingsStore(this);
            settings.load();
            parsed[0]=parse(equations[0]);
            parsed[1]=parse(equations[1]);
            menu=new MenuItem[Texts.menuItems.length];
            // Each item's code is its index, which menuKey switches on.
            for(int i=0;i<menu.length;i++) menu[i]=new MenuItem(i,Texts.menuItems[i],i,true);
            menu[0].selected=true;
            try{
                // The canvas type depends on whether com.nokia.mid.ui.FullCanvas can be loaded;
                // FullScreenCanvas is picked when it can.
                Class.forName("com.nokia.mid.ui.FullCanvas");
                canvas=new FullScreenCanvas();
            }
            catch(ClassNotFoundException e){canvas=new GraphCanvas();}
            screen=MENU;
        }
        Display.getDisplay(this).setCurrent(canvas);
    }
    public void pauseApp(){}
    public void destroyApp(boolean unconditional){
        settings.save();
    }
    public void setScreenSize(int w,int h){
        width=w;
        height=h;
    }

    public void keyPressed(int keyCode){
        if(screen==MENU) menuKey(keyCode);
        else if(screen==GRAPH) graphKey(keyCode);
        else if(screen==EDITOR) editorKey(keyCode);
        else if(screen==ERROR) screen=EDITOR;
        else if(screen==PAGE){
            // Scrolling down stops once the last line is on screen; the max with 0 keeps pageTop
            // at 0 when all lines fit.
            if(keyCode=='8'||keyCode==DOWN) pageTop=Math.min(pageTop+1,Math.max(0,lines.size()-pageLines()));
            else if(keyCode=='2'||keyCode==UP) pageTop=Math.max(pageTop-1,0);
            else if(keyCode==SOFT_LEFT||keyCode==SOFT_RIGHT) screen=MENU;
        }
        // Every key repaints, whatever screen handled it.
        canvas.repaint();
    }
    /**
     * Any release stops a held move: run sees dx and dy both 0 at its next wake and ends.
     */
    public synchronized void keyReleased(int keyCode){
        dx=0;
        dy=0;
    }

    private void menuKey(int keyCode){
        menu[menuIndex].selected=false;
        // Wraps around: from item 0, up gives (0+n-1)%n = n-1.
        if(keyCode=='2'||keyCode==UP) menuIndex=(menuIndex+menu.length-1)%menu.length;
        else if(keyCode=='8'||keyCode==DOWN) menuIndex=(menuIndex+1)%menu.length;
        // The selection moves before the check below, and only 5 and SELECT go on to open the
        // highlighted item.
        menu[menuIndex].selected=true;
        int code=menu[menuIndex].code;
        if(keyCode!='5'&&keyCode!=SELECT) return;
        switch(code){
            case 0: screen=GRAPH; break;
            // Codes 1 and 2 edit equations 0 and 1; code 4 starts the two-step interval editor at
            // the lower bound; any code past 7 saves settings and ends the MIDlet.
            case 1: case 2: openEditor(code-1,equations[code-1]); break;
            case 3: openEditor(2,String.valueOf(xScale)); break;
            case 4: openEditor(3,String.valueOf(lowerBound)); break;
            case 5: openPage(Texts.helpText,false); break;
            case 6: openPage(Texts.controlsText,false); break;
            case 7: openPage(Texts.credits,true); break;
            default:
                destroyApp(true);
                notifyDestroyed();
        }
    }

    private void openEditor(int target,String value){
        editTarget=target;
        editText=value;
        lastKey=0;
        screen=EDITOR;
    }
    private void editorKey(int keyCode){
        // Index of the pressed digit or '*' in KEY_CHARS, or -1 for other keys such as the
        // negative soft-key codes.
        int key="0123456789*".indexOf((char)keyCode);
        long now=System.currentTimeMillis();
        if(keyCode==SOFT_LEFT) accept();
        else if(keyCode==SOFT_RIGHT) screen=MENU;
        else if(keyCode=='#'){
            if(editText.length()>0) editText=editText.substring(0,editText.length()-1);
            // Zeroing keyCode stores 0 in lastKey below, so the next press appends a new character
            // instead of cycling one that may have been deleted.
            keyCode=0;
        }
        else if(key>=0&&keyCode==lastKey&&now-lastKeyTime<1000){
            //stejna klavesa do sekundy: dalsi znak teto klavesy
            String chars=KEY_CHARS[key];
            // The last character came from this same key, so its position in that key's string
            // plus one, wrapped, picks the replacement; for example '9' then '9' finds '9' at 0
            // and writes '^'.
            int next=(chars.indexOf(editText.charAt(editText.length()-1))+1)%chars.length();
            editText=editText.substring(0,editText.length()-1)+chars.charAt(next);
        }
        else if(key>=0) editText+=KEY_CHARS[key].charAt(0);
        // Soft keys also land here, so any other key breaks a multi-tap run.
        lastKey=keyCode;
        lastKeyTime=now;
    }
    private void accept(){
        try{
            if(editTarget<2){
                // The busy note is painted before parsing starts.
                showBusy(Texts.parsing);
                Vector p=parse(editText);
                // Both stores happen only after a good parse, so the text and tokens of an
                // equation stay in step.
                if(p==null) throw new IllegalArgumentException();
                equations[editTarget]=editText;
                parsed[editTarget]=p;
            }
            else{
                // A non-number, including empty text, throws NumberFormatException, a subclass of
                // IllegalArgumentException, so it also ends on the error screen.
                double v=Double.parseDouble(editText);
                if(editTarget==2){
                    // The zoom is truncated to an int first, so 0.5 becomes 0 and is refused like
                    // 0 or a negative value.
                    if((int)v<=0) throw new IllegalArgumentException();
                    xScale=(int)v;
                }
                else if(editTarget==3){
                    newLower=v;
                    // Editing the lower bound only records it and opens the upper-bound editor,
                    // without leaving the editor.
                    openEditor(4,String.valueOf(upperBound));
                    return;
                }
                else{
                    // Upper must be strictly greater; for example lower 5 with upper 1 is refused
                    // and the old interval stays.
                    if(newLower>=v) throw new IllegalArgumentException();
                    lowerBound=newLower;
                    upperBound=v;
                }
                // Re-clamps the view to the new zoom or interval.
                moveBy(0,0);
            }
            screen=GRAPH;
        }
        catch(IllegalArgumentException e){screen=ERROR;}
    }
    private void showBusy(String message){
        busyText=message;
        screen=BUSY;
        canvas.repaint();
        // serviceRepaints paints the busy note now, before the caller's slow work blocks the
        // thread.
        canvas.serviceRepaints();
    }

    private void graphKey(int keyCode){
        switch(keyCode){
            case '4': startMove(-1,0); break;
            case '6': startMove(1,0); break;
            // '8' raises yPosition, which moves the origin down the screen because paintGraph adds
            // it to height/2.
            case '8': startMove(0,1); break;
            case '2': startMove(0,-1); break;
            // Starting from 2, speed stays a power of two between 1 and 64: halving stops at 1 and
            // doubling stops at 64.
            case '1': speed=Math.max(1,speed/2); break;
            case '3': speed=Math.min(64,speed*2); break;
            // Jumps a whole screen width, still clamped by moveBy.
            case '7': moveBy(-width,0); break;
            case '9': moveBy(width,0); break;
            case '0':
                unitPosition=0;
                yPosition=0;
                moveBy(0,0);
                break;
            // '*' shows only the first graph, '#' shows both.
            case '*': firstGraph=1; secondGraph=0; break;
            case '#': firstGraph=1; secondGraph=1; break;
            case '5': case SELECT: case SOFT_LEFT: case SOFT_RIGHT: screen=MENU;
        }
    }
    //posune pohled, vodorovne jen v ramci intervalu
    private void moveBy(int x,int y){
        // Clamps the pixel offset to the interval scaled by xScale; with -100..100 and xScale 20,
        // unitPosition stays within -2000..2000. yPosition is not limited.
        unitPosition=(int)Math.max(lowerBound*xScale,Math.min(upperBound*xScale,unitPosition+x));
        yPosition+=y;
    }
    private synchronized void startMove(int x,int y){
        // The first step happens at once, so a short press still moves the view by speed pixels.
        moveBy(x*speed,y*speed);
        dx=x;
        dy=y;
        // At most one run thread: a second press while one runs only changes the direction.
        if(!moving){
            moving=true;
            new Thread(this).start();
        }
    }
    //posun pri drzeni klavesy
    public void run(){
        // The first wait is 300 ms, then a step follows every 50 ms while the key is held.
        for(int delay=300;;delay=50){
            try{Thread.sleep(delay);}
            catch(InterruptedException e){}
            synchronized(this){
                // Clearing moving under the same lock as startMove lets the next press start a
                // fresh thread.
                if(dx==0&&dy==0){
                    moving=false;
                    return;
                }
                moveBy(dx*speed,dy*speed);
            }
            canvas.repaint();
        }
    }

    private void openPage(String[] paragraphs,boolean about){
        showBusy(Texts.loadingHelp);
        Font font=Font.getDefaultFont();
        lines=new Vector();
        for(int i=0;i<paragraphs.length;i++){
            String line="";
            int start=0;
            // Splits on single spaces; the <= lets an empty paragraph, or one ending in a space,
            // still yield its last, possibly empty, word, and start = end+1 past the length ends
            // the loop.
            while(start<=paragraphs[i].length()){
                int end=paragraphs[i].indexOf(' ',start);
                if(end<0) end=paragraphs[i].length();
                String word=paragraphs[i].substring(start,end);
                // A word goes to a new line only when the current line is not empty, so a word
                // wider than width-4 still gets a line of its own.
                if(line.length()>0&&font.stringWidth(line+" "+word)>width-4){
                    lines.addElement(line);
                    line=word;
                }
                else line=line.length()>0?line+" "+word:word;
                start=end+1;
            }
            // Each paragraph closes its last line, so every paragraph starts on a new line.
            lines.addElement(line);
        }
        aboutImage=null;
        if(about){
            ImageResource.setOwner(getClass());
            // The about page shows frame 0 of /about.dat above the text.
            aboutImage=ImageResource.loadImage("/about.dat",0);
            ImageResource.clearCache();
        }
        // Each page opens at its top.
        pageTop=0;
        screen=PAGE;
    }
    private int pageLines(){
        int fh=Font.getDefaultFont().getHeight();
        // Counts the rows that fit under the image while keeping one font height for the back
        // label at the bottom; for example height 160, font 16 and a 48-pixel image give
        // (160-16-48)/16 = 6.
        return (height-fh-(aboutImage==null?0:aboutImage.getHeight()))/fh;
    }

    public void paint(Graphics g){
        Font font=Font.getDefaultFont();
        int fh=font.getHeight();
        g.setFont(font);
        g.setColor(0xFFFFFF);
        // Every screen repaints from a white background.
        g.fillRect(0,0,width,height);
        g.setColor(0);
        if(screen==MENU){
            for(int i=0;i<menu.length;i++){
                if(menu[i].selected){
                    g.setColor(0x0000FF);
                    // Each menu item takes one font-height row; the selected one is a blue band
                    // with white text.
                    g.fillRect(0,i*fh,width,fh);
                    g.setColor(0xFFFFFF);
                }
                else g.setColor(0);
                g.drawString(menu[i].label,4,i*fh,Graphics.TOP|Graphics.LEFT);
            }
        }
        else if(screen==GRAPH) paintGraph(g);
        else if(screen==EDITOR){
            // Both arrays are indexed by editTarget, so both interval steps share one title.
            String[] titles={Texts.equation1,Texts.equation2,Texts.zoomLabel,Texts.interval,Texts.interval};
            String[] labels={Texts.fxPrefix,Texts.fxPrefix,Texts.zoomLabel+": ",Texts.lowerBound+": ",Texts.upperBound+": "};
            g.drawString(titles[editTarget],width/2,0,Graphics.TOP|Graphics.HCENTER);
            g.drawString(labels[editTarget]+editText,2,2*fh,Graphics.TOP|Graphics.LEFT);
            g.drawString(Texts.ok,2,height,Graphics.BOTTOM|Graphics.LEFT);
            g.drawString(Texts.cancel,width-2,height,Graphics.BOTTOM|Graphics.RIGHT);
        }
        else if(screen==ERROR){
            g.drawString(Texts.error,width/2,0,Graphics.TOP|Graphics.HCENTER);
            g.drawString(Texts.parseError,2,2*fh,Graphics.TOP|Graphics.LEFT);
        }
        else if(screen==PAGE){
            int y=0;
            if(aboutImage!=null){
                g.drawImage(aboutImage,width/2,0,Graphics.TOP|Graphics.HCENTER);
                y=aboutImage.getHeight();
            }
            // Draws at most pageLines rows starting at pageTop, below the image if there is one.
            for(int i=pageTop;i<lines.size()&&i<pageTop+pageLines();i++,y+=fh)
                g.drawString((String)lines.elementAt(i),2,y,Graphics.TOP|Graphics.LEFT);
            g.drawString(Texts.backMenu,2,height,Graphics.BOTTOM|Graphics.LEFT);
        }
        else g.drawString(busyText,width/2,height/2,Graphics.BASELINE|Graphics.HCENTER);
    }
    private void paintGraph(Graphics g){
        // Screen position of the origin: unitPosition shifts it left, yPosition shifts it down.
        int ox=width/2-unitPosition, oy=height/2+yPosition;
        g.drawLine(0,oy,width,oy);
        g.drawLine(ox,0,ox,height);
        //znacky jednotek na osach
        for(int x=ox%xScale;x<width;x+=xScale) g.drawLine(x,oy-2,x,oy+2);
        for(int y=oy%xScale;y<height;y+=xScale) g.drawLine(ox-2,y,ox+2,y);
        for(int i=0;i<2;i++){
            if((i==0?firstGraph:secondGraph)!=1||parsed[i]==null) continue;
            g.setColor(COLORS[i]);
            boolean previous=false;
            int lastY=0;
            for(int px=0;px<width;px++){
                // Converts the column to x in units; for example xScale 20 and px = ox+60 give x =
                // 3.
                double v=evaluate(parsed[i],(double)(px-ox)/xScale);
                // An undefined value, such as sqrt of a negative or 1/0, breaks the curve, so the
                // next good point starts a new piece.
                if(Double.isNaN(v)||Double.isInfinite(v)){
                    previous=false;
                    continue;
                }
                // Clamped to -height..2*height so that huge values still give int coordinates and
                // steep lines run off screen.
                int py=(int)Math.max(-height,Math.min(2*height,oy-v*xScale));
                // Joins this point to the previous one; the first point of a piece is drawn as a
                // one-pixel line.
                g.drawLine(previous?px-1:px,previous?lastY:py,px,py);
                previous=true;
                lastY=py;
            }
        }
    }

    /**
     * Parses an equation into a sequence of tokens in postfix order, or returns null when it is not
     * valid.
     */
    public Vector parse(String equation){
        // Resets the shared parser state for this input.
        text=equation;
        pos=0;
        out=new Vector();
        try{
            parseSum();
        }
        catch(RuntimeException e){return null;}
        // Leftover input also fails: '2x' parses '2' and stops at 'x', because implicit
        // multiplication is not in the grammar.
        return pos==text.length()?out:null;
    }
    /**
     * 0 marks the end of text and matches no operator, digit or bracket.
     */
    private char peek(){
        return pos<text.length()?text.charAt(pos):0;
    }
    private void parseSum(){
        parseProduct();
        // Left-associative: '8-2-1' emits 8 2 - 1 -, which gives 5.
        for(char c=peek();c=='+'||c=='-';c=peek()){
            pos++;
            parseProduct();
            out.addElement(new Operator(this,c));
        }
    }
    private void parseProduct(){
        parseUnary();
        for(char c=peek();c=='*'||c=='/';c=peek()){
            pos++;
            parseUnary();
            out.addElement(new Operator(this,c));
        }
    }
    //unarni minus, mocnina (zprava)
    private void parseUnary(){
        // A leading minus covers a whole power: '-x^2' emits x 2 ^ ~, so at x = 2 it gives -4.
        if(peek()=='-'){
            pos++;
            parseUnary();
            out.addElement(new Operator(this,'~'));
            return;
        }
        parseOperand();
        // The exponent is itself parsed as unary, which makes ^ right-associative and allows a
        // minus: '2^3^2' is 2^9 = 512, and '2^-1' is 0.5.
        if(peek()=='^'){
            pos++;
            parseUnary();
            out.addElement(new Operator(this,'^'));
        }
    }
    private void parseOperand(){
        char c=peek();
        // Always steps past the character; the number branch steps back.
        pos++;
        // x becomes an Operand with booleanValue set; constants keep their double as raw long
        // bits.
        if(c=='x') out.addElement(new Operand(this,true));
        else if(c=='e') out.addElement(new Operand(this,Double.doubleToLongBits(Math.E)));
        else if(c=='P') out.addElement(new Operand(this,Double.doubleToLongBits(Math.PI)));
        else if(c=='('||c=='|'){
            parseSum();
            // Requires the matching closer, which is the same character for absolute value.
            if(peek()!=(c=='('?')':'|')) throw new IllegalArgumentException();
            pos++;
            // Parentheses emit no token; '|' emits the absolute-value operator after its contents.
            if(c=='|') out.addElement(new Operator(this,c));
        }
        else if("@scL".indexOf(c)>=0){
            // Functions take one operand, not a sum, so 'sx' is sin x, but a compound argument
            // needs brackets, as in 'c(x^2-1)'.
            parseOperand();
            out.addElement(new Operator(this,c));
        }
        else{
            // Reads digits and dots; at the end of the text or on another character the substring
            // is empty and parseDouble throws, which is how '1+' and 's' fail. '1..2' also fails
            // in parseDouble.
            int start=--pos;
            while("0123456789.".indexOf(peek())>=0) pos++;
            out.addElement(new Operand(this,Double.doubleToLongBits(Double.parseDouble(text.substring(start,pos)))));
        }
    }

    /**
     * Value of a parsed equation at x; NaN or infinite where it is not defined.
     */
    public double evaluate(Vector equation,double x){
        // The token count bounds the stack depth.
        double[] stack=new double[equation.size()];
        int sp=0;
        for(int i=0;i<equation.size();i++){
            Token token=(Token)equation.elementAt(i);
            // Type 1 marks an Operand; any other token is treated as an Operator.
            if(token.type==1){
                Operand operand=(Operand)token;
                stack[sp++]=operand.booleanValue?x:Double.longBitsToDouble(operand.longValue);
                continue;
            }
            char op=((Operator)token).op;
            double b=stack[--sp];
            // The top value is the right operand b; unary operators replace it, binary ones pop a
            // from below it.
            switch(op){
                case '~': b=-b; break;
                case '|': b=Math.abs(b); break;
                case '@': b=Math.sqrt(b); break;
                case 's': b=Math.sin(b); break;
                case 'c': b=Math.cos(b); break;
                case 'L': b=Math.log(b); break;
                default:
                    double a=stack[--sp];
                    if(op=='+') b=a+b;
                    else if(op=='-') b=a-b;
                    else if(op=='*') b=a*b;
                    else if(op=='/') b=a/b;
                    else b=Math.pow(a,b);
            }
            stack[sp++]=b;
        }
        // For a list built by parse, exactly one value remains.
        return stack[0];
    }
}
