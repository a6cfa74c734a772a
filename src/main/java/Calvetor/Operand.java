/*
 * Value token of type 1 holding either a long or a boolean; the unused field keeps its default.
 */
package Calvetor;

public class Operand extends Token{
    public Operand(Main main,long l){
        super(main,(byte)1);
        longValue=l;
        booleanValue=false;
    }
    public Operand(Main main,boolean b){
        super(main,(byte)1);
        booleanValue=b;
    }
    public long longValue;
    public boolean booleanValue;
}
