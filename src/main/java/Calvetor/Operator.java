package Calvetor;

/**
 * Operator or function of a parsed equation, type 2: op is its character ('~' unary minus, '|'
 * absolute value).
 */
public class Operator extends Token{
    public Operator(Main main,char op){
        super(main,(byte)2);
        this.op=op;
    }
    public char op;
}
